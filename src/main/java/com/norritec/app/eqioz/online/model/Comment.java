/*
 * Models one comment or message as string fields plus a numeric timestamp, moved to and from JSON
 * under comment_-prefixed keys. A fresh Comment gets its token and uxid from TimeFunc.generateId
 * with prefixes "TKN" and "CMT" and its timestamp from TimeFunc.getTimestamp, while the string
 * constructor takes every value from parsed JSON instead. toJSON writes back each key the string
 * constructor reads, so feeding getString output to new Comment restores each non-null field.
 * Parent and reference uxids point at other records, and separate worker_ and user_ groups each
 * hold a uxid, realname, photo and read value.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    /**
     * id defaults to "0" rather than "", so a comment that was never loaded still carries a
     * numeric-looking id string.
     */
    private String id = "0";
    private String type = "";
    private String token = "";
    private String uxid = "";
    private String title = "";
    /**
     * parent_uxid and reference_uxid hold uxids of other records as plain strings; nothing here
     * checks that those records exist.
     */
    private String parent_uxid = "";
    private String reference_uxid = "";
    private String account_uxid = "";
    private String worker_type = "";
    private String worker_uxid = "";
    private String worker_realname = "";
    private String worker_photo = "";
    /**
     * worker_read and user_read are free strings; nothing here parses them, so callers compare
     * them as text.
     */
    private String worker_read = "";
    private String user_uxid = "";
    private String user_realname = "";
    private String user_photo = "";
    private String user_read = "";
    private String text = "";
    /**
     * image and the photo fields are stored as given strings; nothing here loads or checks them.
     */
    private String image = "";
    /**
     * Both coordinates default to the same "0", which getLocationAvailable treats as no location.
     */
    private String latitude = "0";
    private String longitude = "0";
    /**
     * Held as an int and written to JSON as a number, unlike every other field, which is a string.
     */
    private int timestamp = 0;

    /**
     * Generates token, uxid and timestamp but leaves id at "0" and every other field at its
     * default, so callers must set type, text and links themselves.
     */
    public Comment() {
        this.token = TimeFunc.generateId("TKN");
        this.uxid = TimeFunc.generateId("CMT");
        this.timestamp = TimeFunc.getTimestamp();
    }

    /**
     * Nothing is generated here: if the text fails to parse, the object keeps id "0", latitude and
     * longitude "0", timestamp 0, and "" for token, uxid and the rest.
     */
    public Comment(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        try {
            this.id = jsonObj.getString("comment_id");
        } catch (JSONException e) { }

        try {
            this.type = jsonObj.getString("comment_type");
        } catch (JSONException e) { }

        try {
            this.token = jsonObj.getString("comment_token");
        } catch (JSONException e) {     }

        try {
            this.uxid = jsonObj.getString("comment_uxid");
        } catch (JSONException e) { }

        try {
            this.title = jsonObj.getString("comment_title");
        } catch (JSONException e) {     }

        try {
            this.parent_uxid = jsonObj.getString("comment_parent_uxid");
        } catch (JSONException e) {     }

        try {
            this.reference_uxid = jsonObj.getString("comment_reference_uxid");
        } catch (JSONException e) {     }

        try {
            this.account_uxid = jsonObj.getString("comment_account_uxid");
        } catch (JSONException e) {     }

        try {
            this.worker_type = jsonObj.getString("comment_worker_type");
        } catch (JSONException e) { }

        try {
            this.worker_uxid = jsonObj.getString("comment_worker_uxid");
        } catch (JSONException e) { }

        try {
            this.worker_realname = jsonObj.getString("comment_worker_realname");
        } catch (JSONException e) { }

        try {
            this.worker_photo = jsonObj.getString("comment_worker_photo");
        } catch (JSONException e) { }

        try {
            this.worker_read = jsonObj.getString("comment_worker_read");
        } catch (JSONException e) { }

        try {
            this.user_uxid = jsonObj.getString("comment_user_uxid");
        } catch (JSONException e) { }

        try {
            this.user_realname = jsonObj.getString("comment_user_realname");
        } catch (JSONException e) { }

        try {
            this.user_photo = jsonObj.getString("comment_user_photo");
        } catch (JSONException e) { }

        try {
            this.user_read = jsonObj.getString("comment_user_read");
        } catch (JSONException e) { }

        try {
            this.text = jsonObj.getString("comment_text");
        } catch (JSONException e) { }

        try {
            this.image = jsonObj.getString("comment_image");
        } catch (JSONException e) { }

        try {
            this.latitude = jsonObj.getString("comment_latitude");
        } catch (JSONException e) { }

        try {
            this.longitude = jsonObj.getString("comment_longitude");
        } catch (JSONException e) { }

        try {
            // The only numeric read: getInt fails when the key is missing or its value cannot be
            // read as an int, leaving timestamp 0 while the string fields read above are kept.
            this.timestamp = jsonObj.getInt("comment_timestamp");
        } catch (JSONException e) { }

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The parameter name differs from the field, but it sets type, the value written under
     * comment_type.
     */
    public void setType(String comment_type) {
        this.type = comment_type;
    }

    public String getType() {
        return type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return uxid;
    }

    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }

    public String getParentUxid() {
        return parent_uxid;
    }

    public void setReferenceUxid(String reference_uxid) {
        this.reference_uxid = reference_uxid;
    }

    public String getReferenceUxid() {
        return reference_uxid;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public void setWorkerType(String worker_type) {
        this.worker_type = worker_type;
    }

    public String getWorkerType() {
        return worker_type;
    }

    public void setWorkerUxid(String worker_uxid) {
        this.worker_uxid = worker_uxid;
    }

    public String getWorkerUxid() {
        return worker_uxid;
    }

    public void setWorkerRealname(String worker_realname) {
        this.worker_realname = worker_realname;
    }

    public String getWorkerRealname() {
        return worker_realname;
    }

    public void setWorkerPhoto(String worker_photo) {
        this.worker_photo = worker_photo;
    }

    public String getWorkerPhoto() {
        return worker_photo;
    }

    public void setWorkerRead(String worker_read) {
        this.worker_read = worker_read;
    }

    public String getWorkerRead() {
        return worker_read;
    }

    public void setUserUxid(String user_uxid) {
        this.user_uxid = user_uxid;
    }
    public String getUserUxid() {
        return user_uxid;
    }
    public void setUserRealname(String user_realname) {
        this.user_realname = user_realname;
    }
    public String getUserRealname() {
        return user_realname;
    }
    public void setUserPhoto(String user_photo) {
        this.user_photo = user_photo;
    }
    public String getUserPhoto() {
        return user_photo;
    }
    public void setUserRead(String user_read) {
        this.user_read = user_read;
    }
    public String getUserRead() {
        return user_read;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Reports a location only when the two coordinate strings differ as text. With both at the
     * default "0" it returns false; with latitude "-6.2" and longitude "106.8" it returns true. No
     * number parsing is done, so "0" and "0.0" count as different.
     */
    public boolean getLocationAvailable() {
        boolean available = false;
        if (!longitude.equals(latitude)) available = true;
        return available;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Writes the twenty-two fields under the same keys the string constructor reads, the timestamp
     * as a number. A field set to null is omitted, since org.json's put removes the key for a null
     * value; a failing put is swallowed and the partly filled object returned.
     */
    public JSONObject toJSON() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("comment_id", this.id);
            jsonObj.put("comment_type", this.type);
            jsonObj.put("comment_token", this.token);
            jsonObj.put("comment_uxid", this.uxid);
            jsonObj.put("comment_title", this.title);
            jsonObj.put("comment_parent_uxid", this.parent_uxid);
            jsonObj.put("comment_reference_uxid", this.reference_uxid);
            jsonObj.put("comment_account_uxid", this.account_uxid);
            jsonObj.put("comment_worker_type", this.worker_type);
            jsonObj.put("comment_worker_uxid", this.worker_uxid);
            jsonObj.put("comment_worker_realname", this.worker_realname);
            jsonObj.put("comment_worker_photo", this.worker_photo);
            jsonObj.put("comment_worker_read", this.worker_read);
            jsonObj.put("comment_user_uxid", this.user_uxid);
            jsonObj.put("comment_user_realname", this.user_realname);
            jsonObj.put("comment_user_photo", this.user_photo);
            jsonObj.put("comment_user_read", this.user_read);
            jsonObj.put("comment_text", this.text);
            jsonObj.put("comment_image", this.image);
            jsonObj.put("comment_latitude", this.latitude);
            jsonObj.put("comment_longitude", this.longitude);
            jsonObj.put("comment_timestamp", this.timestamp);
        } catch (JSONException e) { }

        return jsonObj;
    }

    /**
     * Renders toJSON as compact JSON text, the form the string constructor accepts back.
     */
    public String getString() {
        JSONObject jsonObj = toJSON();
        return jsonObj.toString();
    }
}
