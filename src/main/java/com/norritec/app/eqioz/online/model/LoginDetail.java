/*
 * Holds the profile of a logged-in user as twenty-two string fields exchanged with JSON under
 * login_user_-prefixed keys. The string constructor copies each key it finds into its field,
 * toJSON writes all twenty-two back under the same keys, and getString renders that object as
 * text, so new LoginDetail(d.getString()) restores each non-null value. Nothing is generated: the
 * no-argument constructor leaves all fields "", and the setters change one field at a time with no
 * checks or links between fields.
 */
package com.norritec.app.eqioz.online.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDetail {

    private String user_uxid = "";
    private String user_email = "";
    private String user_realname = "";
    private String user_photo = "";
    private String user_phone = "";
    private String user_company = "";
    /**
     * The address is split over five independent fields, each with its own key; nothing joins them
     * or requires earlier lines to be filled first.
     */
    private String user_address1 = "";
    private String user_address2 = "";
    private String user_address3 = "";
    private String user_address4 = "";
    private String user_address5 = "";
    private String user_msgid = "";
    /**
     * user_verified and user_level are stored as raw strings, so any check on them is a text
     * comparison made by the caller.
     */
    private String user_verified = "";
    private String user_level = "";
    /**
     * Two coordinate pairs are kept apart: user_latitude/user_longitude and the user_map_ pair
     * with its own address. No code here keeps them consistent, and all four stay text with no
     * numeric check.
     */
    private String user_latitude = "";
    private String user_longitude = "";
    private String user_map_latitude = "";
    private String user_map_longitude = "";
    private String user_map_address = "";
    /**
     * user_location_id, province and city are read and written as three separate strings; none is
     * derived from the coordinates or from the others.
     */
    private String user_location_id = "";
    private String user_location_province = "";
    private String user_location_city = "";

    /**
     * Unlike Category, Comment and CustService, this constructor generates no id, so user_uxid
     * stays "" until set or parsed.
     */
    public LoginDetail() { }

    /**
     * Malformed JSON text returns before any field is set, so the result equals a no-argument
     * LoginDetail. Otherwise each key sits in its own try, so a missing key, or one whose value
     * getString rejects, leaves just that field "" while the others still load.
     */
    public LoginDetail(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        try {
            this.user_uxid = jsonObj.getString("login_user_uxid");
        } catch (JSONException e) { }

        try {
            this.user_email = jsonObj.getString("login_user_email");
        } catch (JSONException e) { }

        // Keys are read in a different order from the field declarations, photo before realname;
        // each read is independent, so the order has no effect.
        try {
            this.user_photo = jsonObj.getString("login_user_photo");
        } catch (JSONException e) { }

        try {
            this.user_realname = jsonObj.getString("login_user_realname");
        } catch (JSONException e) { }

        try {
            this.user_phone = jsonObj.getString("login_user_phone");
        } catch (JSONException e) { }

        try {
            this.user_company = jsonObj.getString("login_user_company");
        } catch (JSONException e) { }

        try {
            this.user_address1 = jsonObj.getString("login_user_address1");
        } catch (JSONException e) { }

        try {
            this.user_address2 = jsonObj.getString("login_user_address2");
        } catch (JSONException e) { }

        try {
            this.user_address3 = jsonObj.getString("login_user_address3");
        } catch (JSONException e) { }

        try {
            this.user_address4 = jsonObj.getString("login_user_address4");
        } catch (JSONException e) { }

        try {
            this.user_address5 = jsonObj.getString("login_user_address5");
        } catch (JSONException e) { }

        try {
            this.user_msgid = jsonObj.getString("login_user_msgid");
        } catch (JSONException e) { }

        try {
            this.user_verified = jsonObj.getString("login_user_verified");
        } catch (JSONException e) { }

        try {
            this.user_level = jsonObj.getString("login_user_level");
        } catch (JSONException e) { }

        try {
            this.user_latitude = jsonObj.getString("login_user_latitude");
        } catch (JSONException e) { }

        try {
            this.user_longitude = jsonObj.getString("login_user_longitude");
        } catch (JSONException e) { }

        // The map coordinates come from their own keys, not from login_user_latitude/longitude; a
        // payload carrying only one pair leaves the other pair empty.
        try {
            this.user_map_latitude = jsonObj.getString("login_user_map_latitude");
        } catch (JSONException e) { }

        try {
            this.user_map_longitude = jsonObj.getString("login_user_map_longitude");
        } catch (JSONException e) { }

        try {
            this.user_map_address = jsonObj.getString("login_user_map_address");
        } catch (JSONException e) { }

        try {
            this.user_location_id = jsonObj.getString("login_user_location_id");
        } catch (JSONException e) { }

        try {
            this.user_location_province = jsonObj.getString("login_user_location_province");
        } catch (JSONException e) { }

        try {
            this.user_location_city = jsonObj.getString("login_user_location_city");
        } catch (JSONException e) { }
    }

    /**
     * Setters store the argument as is, null included; a null field is then left out of toJSON's
     * output.
     */
    public void setUserUxid(String user_uxid) {
        this.user_uxid = user_uxid;
    }

    public String getUserUxid() {
        return user_uxid;
    }

    public void setUserEmail(String user_email) {
        this.user_email = user_email;
    }

    public String getUserEmail() {
        return user_email;
    }

    public void setUserPhoto(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUserPhoto() {
        return user_photo;
    }

    public void setUserRealname(String user_realname) {
        this.user_realname = user_realname;
    }

    public String getUserRealname() {
        return user_realname;
    }

    public void setUserPhone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUserPhone() {
        return user_phone;
    }

    public void setUserCompany(String user_company) {
        this.user_company = user_company;
    }

    public String getUserCompany() {
        return user_company;
    }

    public void setUserAddress1(String user_address1) {
        this.user_address1 = user_address1;
    }

    public String getUserAddress1() {
        return user_address1;
    }

    public void setUserAddress2(String user_address2) {
        this.user_address2 = user_address2;
    }

    public String getUserAddress2() {
        return user_address2;
    }

    public void setUserAddress3(String user_address3) {
        this.user_address3 = user_address3;
    }

    public String getUserAddress3() {
        return user_address3;
    }

    public void setUserAddress4(String user_address4) {
        this.user_address4 = user_address4;
    }

    public String getUserAddress4() {
        return user_address4;
    }

    public void setUserAddress5(String user_address5) {
        this.user_address5 = user_address5;
    }

    public String getUserAddress5() {
        return user_address5;
    }

    public void setUserMsgid(String user_msgid) {
        this.user_msgid = user_msgid;
    }

    public String getUserMsgid() {
        return user_msgid;
    }

    public void setUserVerified(String user_verified) {
        this.user_verified = user_verified;
    }

    public String getUserVerified() {
        return user_verified;
    }

    public void setUserLevel(String user_level) {
        this.user_level = user_level;
    }

    public String getUserLevel() {
        return user_level;
    }

    /**
     * Latitude is passed in as text, so a value such as "-6.2" is kept exactly as written, with no
     * range or format check.
     */
    public void setUserLatitude(String user_latitude) {
        this.user_latitude = user_latitude;
    }

    public String getUserLatitude() {
        return user_latitude;
    }

    public void setUserLongitude(String user_longitude) {
        this.user_longitude = user_longitude;
    }

    public String getUserLongitude() {
        return user_longitude;
    }

    public void setUserMapLatitude(String user_map_latitude) {
        this.user_map_latitude = user_map_latitude;
    }

    public String getUserMapLatitude() {
        return user_map_latitude;
    }

    public void setUserMapLongitude(String user_map_longitude) {
        this.user_map_longitude = user_map_longitude;
    }

    public String getUserMapLongitude() {
        return user_map_longitude;
    }

    public void setUserMapAddress(String user_map_address) {
        this.user_map_address = user_map_address;
    }

    public String getUserMapAddress() {
        return user_map_address;
    }

    public void setUserLocationId(String user_location_id) {
        this.user_location_id = user_location_id;
    }

    public String getUserLocationId() {
        return user_location_id;
    }

    public void setUserLocationProvince(String user_location_province) {
        this.user_location_province = user_location_province;
    }

    public String getUserLocationProvince() {
        return user_location_province;
    }

    public void setUserLocationCity(String user_location_city) {
        this.user_location_city = user_location_city;
    }

    public String getUserLocationCity() {
        return user_location_city;
    }



    /**
     * Writes every field under the key the string constructor reads, so the two stay symmetric; a
     * new field needs a matching put here and a read there or it will not survive a round trip. An
     * empty field is still written as "", while a null one is dropped because org.json's put
     * removes keys with null values.
     */
    public JSONObject toJSON() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("login_user_uxid", this.user_uxid);
            jsonObj.put("login_user_email", this.user_email);
            jsonObj.put("login_user_photo", this.user_photo);
            jsonObj.put("login_user_realname", this.user_realname);
            jsonObj.put("login_user_phone", this.user_phone);
            jsonObj.put("login_user_company", this.user_company);
            jsonObj.put("login_user_address1", this.user_address1);
            jsonObj.put("login_user_address2", this.user_address2);
            jsonObj.put("login_user_address3", this.user_address3);
            jsonObj.put("login_user_address4", this.user_address4);
            jsonObj.put("login_user_address5", this.user_address5);
            jsonObj.put("login_user_msgid", this.user_msgid);
            jsonObj.put("login_user_verified", this.user_verified);
            jsonObj.put("login_user_level", this.user_level);
            jsonObj.put("login_user_latitude", this.user_latitude);
            jsonObj.put("login_user_longitude", this.user_longitude);
            jsonObj.put("login_user_map_latitude", this.user_map_latitude);
            jsonObj.put("login_user_map_longitude", this.user_map_longitude);
            jsonObj.put("login_user_map_address", this.user_map_address);
            jsonObj.put("login_user_location_id", this.user_location_id);
            jsonObj.put("login_user_location_province", this.user_location_province);
            jsonObj.put("login_user_location_city", this.user_location_city);

       } catch (JSONException e) { }

        // A failing put is swallowed above, so the caller still gets an object back in that case,
        // possibly with fewer keys.
        return jsonObj;
    }

    /**
     * Returns the toJSON object as compact JSON text, the form the string constructor parses back.
     */
    public String getString() {
        JSONObject jsonObj = toJSON();
        return jsonObj.toString();
    }

}
