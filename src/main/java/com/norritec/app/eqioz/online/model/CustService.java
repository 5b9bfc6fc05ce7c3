/*
 * Describes a customer-service contact as eight string fields that pass to and from JSON under
 * custservice_-prefixed keys. The no-argument constructor takes its uxid from TimeFunc.generateId
 * with prefix "CS"; the string constructor instead fills fields from parsed JSON, and toJSON
 * writes the same eight keys back, so a getString round trip restores each non-null field.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class CustService {

    private String id = "";
    private String uxid = "";
    private String type = "";
    private String realname = "";
    private String phone = "";
    private String photo = "";
    private String msgid = "";
    /**
     * rating is kept as text; nothing here parses or bounds it, so any number work is up to the
     * caller.
     */
    private String rating = "";

    /**
     * Only uxid is generated; id and the rest stay "" until set.
     */
    public CustService() {
        this.uxid = TimeFunc.generateId("CS");
    }

    /**
     * Bad JSON text returns at once with every field "", uxid included, since no id is generated
     * on this path. Each key is tried separately, so one missing or unreadable key empties only
     * its own field.
     */
    public CustService(String jsonString) {

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        try {
            this.id = jsonObj.getString("custservice_id");
        } catch (JSONException e) {
        }

        try {
            this.uxid = jsonObj.getString("custservice_uxid");
        } catch (JSONException e) {
        }

        try {
            this.type = jsonObj.getString("custservice_type");
        } catch (JSONException e) {
        }

        try {
            this.realname = jsonObj.getString("custservice_realname");
        } catch (JSONException e) {
        }

        try {
            this.phone = jsonObj.getString("custservice_phone");
        } catch (JSONException e) {
        }

        try {
            this.photo = jsonObj.getString("custservice_photo");
        } catch (JSONException e) {
        }

        try {
            this.msgid = jsonObj.getString("custservice_msgid");
        } catch (JSONException e) {
        }

        try {
            this.rating = jsonObj.getString("custservice_rating");
        } catch (JSONException e) {
        }

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return uxid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname() {
        return realname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Mirrors the constructor's keys. A null set through a setter drops that key, as org.json's
     * put removes null values; any JSONException is swallowed.
     */
    public JSONObject toJSON() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("custservice_id", this.id);
            jsonObj.put("custservice_uxid", this.uxid);
            jsonObj.put("custservice_type", this.type);
            jsonObj.put("custservice_realname", this.realname);
            jsonObj.put("custservice_phone", this.phone);
            jsonObj.put("custservice_photo", this.photo);
            jsonObj.put("custservice_msgid", this.msgid);
            jsonObj.put("custservice_rating", this.rating);
        } catch (JSONException e) {
        }

        return jsonObj;
    }

    /**
     * Compact text of toJSON, the input form the string constructor expects.
     */
    public String getString() {
        JSONObject jsonObj = toJSON();
        return jsonObj.toString();
    }
}
