/*
 * Holds a customer's details as plain strings and moves them to and from a flat JSON object.
 * fromJSON overwrites seventeen fields from keys of the same names, and toJSON writes those
 * seventeen back, so text produced by toJSON and read by fromJSON restores them. mobileCountryCode
 * and city_id are outside that JSON in both directions: they keep whatever was set through their
 * setters, and on a fresh object they stay null. toString prints every field except city_id.
 */
package com.calviza.beIN.ui.subscribe.prosonal;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerParams {

    /**
     * Every field is a String, so values such as dob and id_expiry are kept exactly as they came
     * in the JSON, with no parsing or format check.
     */
    private String id_expiry;
    private String id_number;
    private String first_name;
    private String last_name;
    private String middle_name;
    /**
     * Not among the JSON keys; only its accessors and toString use it, so it is unchanged after a
     * fromJSON call.
     */
    private String mobileCountryCode;

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobile_country_code) {
        this.mobileCountryCode = mobile_country_code;
    }


    public String getId_expiry() {
        return id_expiry;
    }

    public void setId_expiry(String id_expiry) {
        this.id_expiry = id_expiry;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getEnk() {
        return enk;
    }

    public void setEnk(String enk) {
        this.enk = enk;
    }

    public String getEnkm() {
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * These twelve fields and the five declared at the top make up the seventeen that fromJSON and
     * toJSON carry. Each JSON key matches its field name exactly, for example "country_id" for
     * country_id.
     */
    private String mobile;
    private String verification_code;
    private String enk;
    private String enkm;
    private String email;
    private String gender;
    private String dob;
    private String address;
    private String country_id;
    private String profile;
    private String credential;
    private String language;

    /**
     * Fills this object in place and returns it, so the call can be chained. A null input or invalid
     * JSON leaves every field as it was; an absent key sets its field to null. The caller cannot
     * tell a failed read apart from a successful one.
     */
    public CustomerParams fromJSON(String data) {
        // Of the calls below, only the JSONObject constructor can throw, because optString returns
        // its fallback instead of throwing. A parse failure therefore jumps to the catch before
        // any setter runs.
        try {
            // An empty string is not null, so it reaches the constructor, which rejects it with a
            // JSONException and leaves the fields as they were.
            if (data != null) {
                // Values need not be JSON strings: optString turns a number or boolean into its
                // text, so {"country_id": 5} gives "5".
                JSONObject reader = new JSONObject(data);

                // all keys are read before any field is set; a missing key reads as null

                /***********id_expiry**************/
                String id_expiry = reader.optString("id_expiry", null);

                /***********id_number**************/
                String id_number = reader.optString("id_number", null);

                /***********first_name**************/
                String first_name = reader.optString("first_name", null);

                /***********last_name**************/
                String last_name = reader.optString("last_name", null);

                /***********middle_name**************/
                String middle_name = reader.optString("middle_name", null);

                /***********mobile**************/
                String mobile = reader.optString("mobile", null);

                /***********verification_code**************/
                String verification_code = reader.optString("verification_code", null);

                /***********enk**************/
                String enk = reader.optString("enk", null);

                /***********enkm**************/
                String enkm = reader.optString("enkm", null);

                /***********email**************/
                String email = reader.optString("email", null);

                /***********gender**************/
                String gender = reader.optString("gender", null);

                /***********dob**************/
                String dob = reader.optString("dob", null);

                /***********address**************/
                String address = reader.optString("address", null);

                /***********country_id**************/
                String country_id = reader.optString("country_id", null);

                /***********profile**************/
                String profile = reader.optString("profile", null);

                /***********credential**************/
                String credential = reader.optString("credential", null);

                /***********language**************/
                String language = reader.optString("language", null);

                // The setters run as one unbroken sequence, so the seventeen fields change
                // together and fromJSON replaces rather than merges. For example, input
                // {"gender":"m"} sets gender to "m" and the other sixteen fields to null, whatever
                // they held before.
                setId_expiry(id_expiry);
                setId_number(id_number);
                setFirst_name(first_name);
                setLast_name(last_name);
                setMiddle_name(middle_name);
                setMobile(mobile);
                setVerification_code(verification_code);
                setEnk(enk);
                setEnkm(enkm);
                setEmail(email);
                setGender(gender);
                setDob(dob);
                setAddress(address);
                setCountry_id(country_id);
                setProfile(profile);
                setCredential(credential);
                setLanguage(language);
            }

        }catch (JSONException e) {
            // The exception is only printed; execution continues to the return below, which hands
            // back this same object.
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Writes the same seventeen keys fromJSON reads. org.json's put drops a key whose value is
     * null, so a null field is missing from the output. fromJSON reads such a missing key back as
     * null.
     */
    public String toJSON() {
        // mobileCountryCode and city_id are not written, so an object rebuilt from this text
        // through fromJSON keeps its own values for them.
        JSONObject jsonObject = new JSONObject();
        try {
        jsonObject.put("id_expiry",id_expiry);
        jsonObject.put("id_number",id_number);
        jsonObject.put("first_name",first_name);
        jsonObject.put("last_name",last_name);
        jsonObject.put("middle_name",middle_name);
        jsonObject.put("mobile",mobile);
        jsonObject.put("verification_code",verification_code);
        jsonObject.put("enk",enk);
        jsonObject.put("enkm",enkm);
        jsonObject.put("email",email);
        jsonObject.put("gender",gender);
        jsonObject.put("dob",dob);
        jsonObject.put("address",address);
        jsonObject.put("country_id",country_id);
        jsonObject.put("profile",profile);
        jsonObject.put("credential",credential);
        jsonObject.put("language",language);
        return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws. If fromJSON is given this empty string, it fails to
        // parse and changes nothing.
        return "";
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as null inside the quotes, for example
        // middle_name='null', which looks the same as the text "null"; city_id is left out.
        return "CustomerParams{" +
                "id_expiry='" + id_expiry + '\'' +
                ", id_number='" + id_number + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", middle_name='" + middle_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", verification_code='" + verification_code + '\'' +
                ", enk='" + enk + '\'' +
                ", enkm='" + enkm + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", dob='" + dob + '\'' +
                ", address='" + address + '\'' +
                ", country_id='" + country_id + '\'' +
                ", profile='" + profile + '\'' +
                ", credential='" + credential + '\'' +
                ", language='" + language + '\'' +
                ", mobileCountryCode='" + mobileCountryCode + '\'' +
                '}';
    }

    /**
     * city_id is kept only through these accessors; neither JSON method nor toString uses it.
     */
    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    private String city_id;
}
