/*
 * Holds one rating record, covering the rated item, the user who rated, the value and the review
 * text. It converts to and from a flat JSON object whose keys all start with "rating_". A fresh
 * Rating gets a generated uxid and timestamp. A parsed one takes its fields from JSON, keeping the
 * default for any key that is absent or unreadable.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating {
    /**
     * id defaults to "0" rather than "", so an unsaved rating serialises rating_id as "0".
     */
    private String  id              = "0";
    private String  uxid            = "";
    private String  type            = "";
    private String  parent_uxid     = "";

    private String  user_uxid       = "";
    private String  user_realname   = "";
    private String  user_photo      = "";
    /**
     * The rating value is a string, read with getString and written back as a string. No numeric
     * range is checked anywhere.
     */
    private String  value          = "";
    private String  review          = "";
    private int     timestamp       = 0;

    /**
     * uxid comes from TimeFunc with the prefix "CMT", not a rating-specific prefix, and timestamp
     * is set at creation.
     */
    public Rating() {
        uxid        = TimeFunc.generateId("CMT");
        timestamp   = TimeFunc.getTimestamp();
    }

    /**
     * This constructor generates no uxid or timestamp. They stay "" and 0 unless the JSON supplies
     * them.
     */
    public Rating(String json) {
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable text returns a Rating with all defaults, which means id "0", empty
            // strings and timestamp 0.
            return;
        }

        // Each one-line try reads a single key. A missing key leaves only that field at its
        // default, and the remaining keys are still read.
        try { id = jsonObj.getString("rating_id"); }
        catch (JSONException e) {}
        try { uxid = jsonObj.getString("rating_uxid"); }
        catch (JSONException e) {}
        try { type = jsonObj.getString("rating_type"); }
        catch (JSONException e) {}
        try { parent_uxid = jsonObj.getString("rating_parent_uxid"); }
        catch (JSONException e) {}
        try { user_uxid = jsonObj.getString("rating_user_uxid"); }
        catch (JSONException e) {}
        try { user_realname = jsonObj.getString("rating_user_realname"); }
        catch (JSONException e) {}
        try { user_photo = jsonObj.getString("rating_user_photo"); }
        catch (JSONException e) {}

        try { value = jsonObj.getString("rating_value"); }
        catch (JSONException e) {}
        try { review = jsonObj.getString("rating_review"); }
        catch (JSONException e) {}
        // The timestamp is read as an int and stays 0 if the key is absent.
        try { timestamp = jsonObj.getInt("rating_timestamp"); }
        catch (JSONException e) {}
    }

    public void setId(String id)
    {
        this.id = id;
    }
    public String getId()
    {
        return id;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getType()
    {
        return type;
    }
    public void setUxid(String uxid)
    {
        this.uxid = uxid;
    }
    public String getUxid()
    {
        return uxid;
    }
    public void setParentUxid(String parentUxid)
    {
        this.parent_uxid = parentUxid;
    }
    public String getParentUxid()
    {
        return parent_uxid;
    }
    public void setUserUxid(String userUxid)
    {
        this.user_uxid = userUxid;
    }
    public String getUserUxid()
    {
        return user_uxid;
    }
    public void setUserRealname(String userRealname)
    {
        this.user_realname = userRealname;
    }
    public String getUserRealname() { return user_realname; }
    public void setUserPhoto(String userPhoto)
    {
        this.user_photo = userPhoto;
    }
    public String getUserPhoto() { return user_photo; }
    public void setValue(String value) {
            this.value = value;
        }
    public String getValue() { return value; }
    public void setReview(String review) {
            this.review = review;
        }
    public String getReview() { return review; }
    public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }
    public int getTimestamp() { return timestamp; }

    /**
     * All ten keys are always written, in the naming scheme the String constructor reads. new
     * Rating(r.getString()) therefore restores every field.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("rating_id", id);
            jsonObj.put("rating_uxid", uxid);
            jsonObj.put("rating_type", type);
            jsonObj.put("rating_parent_uxid", parent_uxid);
            jsonObj.put("rating_user_uxid", user_uxid);
            jsonObj.put("rating_user_realname", user_realname);
            jsonObj.put("rating_user_photo", user_photo);
            jsonObj.put("rating_value", value);
            jsonObj.put("rating_review", review);
            jsonObj.put("rating_timestamp", timestamp);
        } catch (JSONException e) {
        }

        return jsonObj;
    }

    /**
     * Returns the compact JSON text of toJSON().
     */
    public String getString() {
        return toJSON().toString();
    }

}
