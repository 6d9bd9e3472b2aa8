package com.calviza.beIN.beans;

import java.util.ArrayList;

/**
 * What product_lookup answers: the products on sale and the VAT of the country.
 */
public class ProductsResponse {
    private ArrayList<Product> products = new ArrayList<>();
    private VatInfo vatInfo;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public void setVatInfo(VatInfo vatInfo) {
        this.vatInfo = vatInfo;
    }
}
