/*
 * Holds a user's account profile built from one server JSON reply. fromJson reads the
 * "account_info" object and copies its string fields through the setters. It wraps the city name
 * and ID in a City, appends any "user_countries" entries to countriesList, and builds the user's
 * own country from "user_country" as a CountryLookupItem. Each key read with getString,
 * getJSONObject or getJSONArray must be present, or a JSONException leaves the method. A caller
 * that catches that exception may therefore hold a partly filled instance.
 */
package com.calviza.beIN.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoResponse {
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDOB() {
        return dOB;
    }

    public void setDOB(String DOB) {
        this.dOB = DOB;
    }

    public String getIDNumber() {
        return iDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.iDNumber = IDNumber;
    }

    public String getIDExpiry() {
        return iDExpiry;
    }

    public void setIDExpiry(String IDExpiry) {
        this.iDExpiry = IDExpiry;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Each of these holds the text of the matching account_info key exactly as received, and none
     * is checked here, so a blank server value stays blank.
     */
    private String userName,firstName,middleName,lastName,name
            ,gender,dOB,iDNumber,iDExpiry,address,
            countryName,language,mobile,email,wallet;
    private City city;
    private CountryLookupItem country;
    /**
     * Starts as an empty list, so getCountriesList returns a list even when the reply has no
     * user_countries, unless setCountriesList has put null in its place.
     */
    private ArrayList<CountryLookupItem> countriesList = new ArrayList<>();



    public CountryLookupItem getCountry() {
        return country;
    }

    public void setCountry(CountryLookupItem country) {
        this.country = country;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Parses serverResponse into this instance and returns it, so the call can be chained onto the
     * constructor. Text that is not JSON, a missing account_info or any missing required key below
     * throws JSONException to the caller.
     */
    public AccountInfoResponse fromJson(String serverResponse)throws JSONException{
        JSONObject jsonObject = new JSONObject(serverResponse);
        JSONObject accountInfoJson = jsonObject.getJSONObject("account_info");
        // All seventeen string keys are read into locals before any setter runs, so one missing
        // key throws while the profile fields still hold their earlier values.
        String userName = accountInfoJson.getString("UserName");
        String firstName = accountInfoJson.getString("FirstName");
        String middleName = accountInfoJson.getString("MiddleName");
        String lastName = accountInfoJson.getString("LastName");
        String name = accountInfoJson.getString("Name");
        String gender = accountInfoJson.getString("Gender");
        String dob = accountInfoJson.getString("DOB");
        String IDNumber = accountInfoJson.getString("IDNumber");
        String IDExpiry = accountInfoJson.getString("IDExpiry");
        String address = accountInfoJson.getString("Address");
        String countryName = accountInfoJson.getString("CountryName");
        String language = accountInfoJson.getString("Language");
        String mobile = accountInfoJson.getString("Mobile");
        String email = accountInfoJson.getString("Email");
        String cityName = accountInfoJson.getString("CityName");
        String cityId = accountInfoJson.getString("CityID");
        String wallet = accountInfoJson.getString("Wallet");

        // user_countries is optional. When it is present, each element must be an object, and its
        // items are appended to the existing countriesList. A second fromJson call on the same
        // instance therefore keeps the first call's entries as well, and a bad element throws
        // after the earlier items were already added.
        boolean hasUserCountries = accountInfoJson.has("user_countries");
        if (hasUserCountries) {
            JSONArray countriesJsonArray = accountInfoJson.getJSONArray("user_countries");
            for (int i = 0; i < countriesJsonArray.length(); i++) {
                JSONObject itemJson = countriesJsonArray.getJSONObject(i);
                CountryLookupItem item = new CountryLookupItem();
                item.fromJson(itemJson);
                countriesList.add(item);
            }
        }

        setUserName(userName);
        setFirstName(firstName);
        setMiddleName(middleName);
        setLastName(lastName);
        setName(name);
        setGender(gender);
        setDOB(dob);

        setIDNumber(IDNumber);
        setIDExpiry(IDExpiry);
        setAddress(address);
        setCountryName(countryName);
        setLanguage(language);
        setMobile(mobile);
        setEmail(email);
        // set the user city

        City city = new City();
        // A new City is made on each call, so a City a caller got earlier from getCity is not
        // changed by a later parse.
        city.setName(cityName);
        city.setID(cityId);
        setCity(city);


        // set the wallet
        setWallet(wallet);

        // user_country is read only after the profile, city and wallet have been set. If it is
        // missing, the JSONException leaves those filled but country at its previous value. ID,
        // Name, IsDirectSaleAllowed, PhoneCode and ISO2 are all required inside it.
        JSONObject countryJson = accountInfoJson.getJSONObject("user_country");
        String userCountryId = countryJson.getString("ID");
        String userCountryName = countryJson.getString("Name");
        String isDirectSaleAllowed = countryJson.getString("IsDirectSaleAllowed");
        String phoneCode = countryJson.getString("PhoneCode");
        String ISO2 = countryJson.getString("ISO2");
        CountryLookupItem userCountry = new CountryLookupItem();
        userCountry.setId(userCountryId);
        userCountry.setName(userCountryName);
        userCountry.setIsDirectSaleAllowed(isDirectSaleAllowed);
        userCountry.setPhoneCode(phoneCode);
        userCountry.setISO2(ISO2);
        // "PostCodeReqired" is the key spelled as it is looked up. A missing or non-boolean value
        // leaves the post code flag unset on userCountry and does not stop the parse.
        try {
            if(countryJson.has("PostCodeReqired")){
                boolean isPostCodeRequired = countryJson.getBoolean("PostCodeReqired");
                userCountry.setPostCodeRequired(isPostCodeRequired);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // set the user country
        setCountry(userCountry);
        return this;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getWallet() {
        return wallet;
    }

    public ArrayList<CountryLookupItem> getCountriesList() {
        return countriesList;
    }

    public void setCountriesList(ArrayList<CountryLookupItem> countriesList) {
        this.countriesList = countriesList;
    }

    /**
     * Prints the scalar fields, city, country and wallet; countriesList is not included.
     */
    @Override
    public String toString() {
        return "AccountInfoResponse{" +
                "userName='" + userName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", dOB='" + dOB + '\'' +
                ", iDNumber='" + iDNumber + '\'' +
                ", iDExpiry='" + iDExpiry + '\'' +
                ", address='" + address + '\'' +
                ", countryName='" + countryName + '\'' +
                ", language='" + language + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", city=" + city +
                ", country=" + country +
                ", wallet='" + wallet + '\'' +
                '}';
    }
}
