/*
 * Holds the customer and subscription fields collected during the subscription flow and passes
 * them between Android components as a Parcelable. The Parcel constructor reads strings in exactly
 * the order writeToParcel writes them, so adding or moving a field means changing both in step.
 * Most getters turn a null field into "" and store that back, so later reads and toString show ''
 * instead of null. The delivery city, delivery address and postal code getters also treat the text
 * "null", in any case, as empty. city_id, address and customerId are returned exactly as stored.
 */
package com.calviza.beIN.ui.subscribe.prosonal;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerCollectionParams implements Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<CustomerCollectionParams> CREATOR = new Creator<CustomerCollectionParams>() {
        @Override
        public CustomerCollectionParams createFromParcel(Parcel in) {
            return new CustomerCollectionParams(in);
        }

        @Override
        public CustomerCollectionParams[] newArray(int size) {
            return new CustomerCollectionParams[size];
        }
    };
    /**
     * Every field is kept as a String, including values such as is_external_service and
     * use_wallet, and nothing here validates their content.
     */
    private String token;
    private String country_id;
    private String enkm;
    private String first_name;
    private String middle_name;
    private String last_name;
    private String mobile_country_code;
    private String mobile;
    private String verification_code;
    private String package_id;
    private String device_id;
    private String service_id;
    private String addons;
    private String entity_product_id;
    private String is_external_service;
    private String delivery_city;
    private String delivery_address;
    private String postal_code;
    private String promo_code;
    private String use_wallet;
    private String city_id;
    private String address;
    /**
     * Set and read only through its accessors; it is left out of the parcel and out of toString.
     */
    private String customerId;

    /**
     * Leaves every field null; the normalizing getters supply "" on the first read.
     */
    public CustomerCollectionParams() {

    }

    /**
     * Reads 22 strings in the same order that writeToParcel writes them. A mismatch would shift
     * every later field, for example putting the first name into enkm.
     */
    protected CustomerCollectionParams(Parcel in) {
        token = in.readString();
        country_id = in.readString();
        enkm = in.readString();
        first_name = in.readString();
        middle_name = in.readString();
        last_name = in.readString();
        mobile_country_code = in.readString();
        mobile = in.readString();
        verification_code = in.readString();
        package_id = in.readString();
        device_id = in.readString();
        service_id = in.readString();
        addons = in.readString();
        entity_product_id = in.readString();
        is_external_service = in.readString();
        delivery_city = in.readString();
        delivery_address = in.readString();
        postal_code = in.readString();
        promo_code = in.readString();
        use_wallet = in.readString();
        city_id = in.readString();
        address = in.readString();
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(country_id);
        dest.writeString(enkm);
        dest.writeString(first_name);
        dest.writeString(middle_name);
        dest.writeString(last_name);
        dest.writeString(mobile_country_code);
        dest.writeString(mobile);
        dest.writeString(verification_code);
        dest.writeString(package_id);
        dest.writeString(device_id);
        dest.writeString(service_id);
        dest.writeString(addons);
        dest.writeString(entity_product_id);
        dest.writeString(is_external_service);
        dest.writeString(delivery_city);
        dest.writeString(delivery_address);
        dest.writeString(postal_code);
        dest.writeString(promo_code);
        dest.writeString(use_wallet);
        dest.writeString(city_id);
        dest.writeString(address);
    }

    /**
     * Lazily replaces null with "" and keeps it, so callers can use the result without a null
     * check. A value set explicitly, even an empty one, is returned unchanged.
     */
    public String getToken() {
        if (token == null) {
            token = "";
        }
        return token;
    }

    /**
     * Stores the value as given, null included; the next getToken call turns a null into "".
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getCountry_id() {
        if (country_id == null) {
            country_id = "";
        }
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getEnkm() {
        if (enkm == null) {
            enkm = "";
        }
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }

    public String getFirst_name() {
        if (first_name == null) {
            first_name = "";
        }
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getMiddle_name() {
        if (middle_name == null) {
            middle_name = "";
        }
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getLast_name() {
        if (last_name == null) {
            last_name = "";
        }
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMobile_country_code() {
        if (mobile_country_code == null) {
            mobile_country_code = "";
        }
        return mobile_country_code;
    }

    public void setMobile_country_code(String mobile_country_code) {
        this.mobile_country_code = mobile_country_code;
    }

    public String getMobile() {
        if (mobile == null) {
            mobile = "";
        }
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerification_code() {
        if (verification_code == null) {
            verification_code = "";
        }
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getPackage_id() {
        if (package_id == null) {
            package_id = "";
        }
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getDevice_id() {
        if (device_id == null) {
            device_id = "";
        }
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getService_id() {
        if (service_id == null) {
            service_id = "";
        }
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getAddons() {
        if (addons == null) {
            addons = "";
        }
        return addons;
    }

    public void setAddons(String addons) {
        this.addons = addons;
    }

    public String getEntity_product_id() {
        if (entity_product_id == null) {
            entity_product_id = "";
        }
        return entity_product_id;
    }

    public void setEntity_product_id(String entity_product_id) {
        this.entity_product_id = entity_product_id;
    }

    public String getIs_external_service() {
        if (is_external_service == null) {
            is_external_service = "";
        }
        return is_external_service;
    }

    public void setIs_external_service(String is_external_service) {
        this.is_external_service = is_external_service;
    }

    /**
     * Besides null, the literal text "null" in any case, for example "NULL" from a server field,
     * becomes "". That "" is stored back, so the field no longer holds the text afterwards.
     */
    public String getDelivery_city() {
        if (delivery_city == null || delivery_city.equalsIgnoreCase("null")) {
            delivery_city = "";
        }
        return delivery_city;
    }

    public void setDelivery_city(String delivery_city) {
        this.delivery_city = delivery_city;
    }

    public String getDelivery_address() {
        if (delivery_address == null || delivery_address.equalsIgnoreCase("null")) {
            delivery_address = "";
        }
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getPostal_code() {
        if (postal_code == null || postal_code.equalsIgnoreCase("null")) {
            postal_code = "";
        }
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getPromo_code() {
        if (promo_code == null) {
            promo_code = "";
        }
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public String getUse_wallet() {
        if (use_wallet == null) {
            use_wallet = "";
        }
        return use_wallet;
    }

    public void setUse_wallet(String use_wallet) {
        this.use_wallet = use_wallet;
    }

    @Override
    public String toString() {
        return "CustomerCollectionParams{" +
                "token='" + token + '\'' +
                ", country_id='" + country_id + '\'' +
                ", enkm='" + enkm + '\'' +
                ", first_name='" + first_name + '\'' +
                ", middle_name='" + middle_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", mobile_country_code='" + mobile_country_code + '\'' +
                ", mobile='" + mobile + '\'' +
                ", verification_code='" + verification_code + '\'' +
                ", package_id='" + package_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", service_id='" + service_id + '\'' +
                ", addons='" + addons + '\'' +
                ", entity_product_id='" + entity_product_id + '\'' +
                ", is_external_service='" + is_external_service + '\'' +
                ", delivery_city='" + delivery_city + '\'' +
                ", delivery_address='" + delivery_address + '\'' +
                ", postal_code='" + postal_code + '\'' +
                ", promo_code='" + promo_code + '\'' +
                ", use_wallet='" + use_wallet + '\'' +
                ", city_id='" + city_id + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    /**
     * Unlike most getters here, this one does not normalize null and returns null while unset.
     */
    public String getCity_id() {
        return city_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored value as is, which may be null; getDelivery_address normalizes its own
     * field and does not read this one.
     */
    public String getAddress() {
        return address;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
