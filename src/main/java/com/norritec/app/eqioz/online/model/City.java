/*
 * Carries one city record as seven string fields that travel to and from JSON under city_-prefixed
 * keys. The string constructor fills fields from a JSON object and toJSON writes the same seven
 * keys back, so new City(c.getString()) restores each non-null field; getString is just toJSON
 * rendered as text. The no-argument constructor leaves every field "", and the setters change one
 * field at a time with no checks.
 */
package com.norritec.app.eqioz.online.model;

import org.json.JSONException;
import org.json.JSONObject;

public class City {

    private String id = "";
    private String info_id = "";
    private String info_name = "";
    private String postal_code = "";
    private String type = "";
    private String province_info_id = "";
    private String province_info_name = "";

    public City() { }

    /**
     * Each key is read in its own try, so a missing key, or a value org.json's getString rejects,
     * only skips that field and keeps its "" default; malformed JSON text returns before any field
     * is touched.
     */
    public City(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        try {
            this.id = jsonObj.getString("city_id");
        } catch (JSONException e) { }

        try {
            this.info_id = jsonObj.getString("city_info_id");
        } catch (JSONException e) { }

        try {
            this.info_name = jsonObj.getString("city_info_name");
        } catch (JSONException e) { }

        try {
            this.postal_code = jsonObj.getString("city_postal_code");
        } catch (JSONException e) { }

        try {
            this.type = jsonObj.getString("city_type");
        } catch (JSONException e) { }

        try {
            this.province_info_id = jsonObj.getString("city_province_info_id");
        } catch (JSONException e) { }

        try {
            this.province_info_name = jsonObj.getString("city_province_info_name");
        } catch (JSONException e) { }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setInfoId(String info_id) {
        this.info_id = info_id;
    }

    public String getInfoId() {
        return info_id;
    }

    public void setInfoName(String info_name) {
        this.info_name = info_name;
    }

    public String getInfoName() {
        return info_name;
    }

    public void setPostalCode(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setProvinceInfoId(String province_info_id) {
        this.province_info_id = province_info_id;
    }

    public String getProvinceInfoId() {
        return province_info_id;
    }

    public void setProvinceInfoName(String province_info_name) {
        this.province_info_name = province_info_name;
    }

    public String getProvinceInfoName() {
        return province_info_name;
    }


    /**
     * Keys mirror those the string constructor reads. A field set to null through its setter is
     * left out, because org.json's put drops a key whose value is null; the empty catch means the
     * object is returned even if a put fails.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("city_id", this.id);
            jsonObj.put("city_info_id", this.info_id);
            jsonObj.put("city_info_name", this.info_name);
            jsonObj.put("city_postal_code", this.postal_code);
            jsonObj.put("city_type", this.type);
            jsonObj.put("city_province_info_id", this.province_info_id);
            jsonObj.put("city_province_info_name", this.province_info_name);
        } catch (JSONException e) { }

        return jsonObj;
    }

    public String getString() {
        JSONObject jsonObj = toJSON();
        return jsonObj.toString();
    }
}
