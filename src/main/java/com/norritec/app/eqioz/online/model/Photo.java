/*
 * Holds one photo record and converts it to and from a flat JSON object whose keys all start with
 * "photo_". It can be built fresh, with a generated uxid and creation timestamp, or parsed from
 * JSON text. toJSON writes exactly the keys that the String constructor reads. So new
 * Photo(p.getString()) rebuilds every field of p.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
    /**
     * Every field starts as an empty string or 0. A field that is never set, or is missing from
     * parsed JSON, therefore reads back as "" or 0 rather than null.
     */
    private String  id              = "";
    private String  uxid            = "";
    private String  type            = "";
    private String  parent_uxid     = "";
    private String  reference_uxid  = "";
    private String  account_uxid    = "";

    private String  title           = "";
    private String  detail          = "";
    private String  image           = "";
    private String  host            = "";
    private String  url             = "";
    private int     timestamp       = 0;

    /**
     * uxid comes from TimeFunc with the prefix "PHT", and timestamp is stamped at creation. id
     * stays empty until setId is called.
     */
    public Photo() {
        uxid        = TimeFunc.generateId("PHT");
        timestamp   = TimeFunc.getTimestamp();
    }

    /**
     * Unlike the no-argument constructor, this one generates no uxid or timestamp. Both come only
     * from the JSON and stay "" and 0 when their keys are absent.
     */
    public Photo(String json) {
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            // Text that does not parse as a JSON object ends construction here. The result is a
            // Photo with every field at its default, including an empty uxid.
            return;
        }

        // Each key is read in its own try block. A missing or unreadable key skips only that one
        // field, and the remaining keys are still read.
        try {
            id = jsonObj.getString("photo_id");
        } catch (JSONException e) {}
        try {
            uxid = jsonObj.getString("photo_uxid");
        } catch (JSONException e) {}
        try {
            type = jsonObj.getString("photo_type");
        } catch (JSONException e) {}
        try {
            parent_uxid = jsonObj.getString("photo_parent_uxid");
        } catch (JSONException e) {}
        try {
            reference_uxid = jsonObj.getString("photo_reference_uxid");
        } catch (JSONException e) {}
        try {
            account_uxid = jsonObj.getString("photo_account_uxid");
        } catch (JSONException e) {}

        try {
            title = jsonObj.getString("photo_title");
        } catch (JSONException e) {}
        try {
            detail = jsonObj.getString("photo_detail");
        } catch (JSONException e) {}
        try {
            image = jsonObj.getString("photo_image");
        } catch (JSONException e) {}
        try {
            host = jsonObj.getString("photo_host");
        } catch (JSONException e) {}
        try {
            url = jsonObj.getString("photo_url");
        } catch (JSONException e) {}
        try {
            // The timestamp is read as an int, so it stays 0 when the key is absent or its value
            // cannot be read as an int.
            timestamp = jsonObj.getInt("photo_timestamp");
        } catch (JSONException e) {}
    }

    /**
     * This constructor works like the no-argument one, generating a "PHT" uxid and a timestamp,
     * then stores the two given values. All other fields keep their defaults.
     */
    public Photo(String host, String image) {
        uxid        = TimeFunc.generateId("PHT");
        timestamp   = TimeFunc.getTimestamp();

        this.host = host;
        this.image = image;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    public String getId()
    {
        return id;
    }
    public void setUxid(String uxid)
    {
        this.uxid = uxid;
    }
    public String getUxid()
    {
        return uxid;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getType()
    {
        return type;
    }
    public void setParentUxid(String parentUxid)
    {
        this.parent_uxid = parentUxid;
    }
    public String getParentUxid()
    {
        return parent_uxid;
    }
    public void setReferenceUxid(String referenceUxid)
    {
        this.reference_uxid = referenceUxid;
    }
    public String getReferenceUxid()
    {
        return reference_uxid;
    }
    public void setAccountUxid(String accountUxid)
    {
        this.account_uxid = accountUxid;
    }
    public String getAccountUxid()
    {
        return account_uxid;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
    public String getTitle()
    {
        return title;
    }
    public void setDetail(String detail)
    {
        this.detail = detail;
    }
    public String getDetail()
    {
        return detail;
    }
    public void setImage(String image)
    {
        this.image = image;
    }
    public String getImage()
    {
        return image;
    }
    public void setHost(String host)
    {
        this.host = host;
    }
    public String getHost()
    {
        return host;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public String getUrl()
    {
        return url;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    public int getTimestamp() { return timestamp; }

    /**
     * The output always has all twelve keys, including the empty ones, in the same naming scheme
     * the String constructor expects. If a put ever throws, the empty catch returns the object
     * holding only the keys written before that point.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("photo_id", id);
            jsonObj.put("photo_uxid", uxid);
            jsonObj.put("photo_type", type);
            jsonObj.put("photo_parent_uxid", parent_uxid);
            jsonObj.put("photo_reference_uxid", reference_uxid);
            jsonObj.put("photo_account_uxid", account_uxid);

            jsonObj.put("photo_title", title);
            jsonObj.put("photo_detail", detail);
            jsonObj.put("photo_image", image);
            jsonObj.put("photo_host", host);
            jsonObj.put("photo_url", url);
            jsonObj.put("photo_timestamp", timestamp);
        } catch (JSONException e) {}

        return jsonObj;
    }

    /**
     * Returns the compact JSON text of toJSON(), which is the form the String constructor accepts
     * back.
     */
    public String getString() {
        return toJSON().toString();
    }


}
