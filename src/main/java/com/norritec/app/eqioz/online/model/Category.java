/*
 * Holds a category's uxid and name, either newly made with a uxid from TimeFunc.generateId with
 * prefix "CAT" or read from JSON keyed category_uxid and category_name. There is no serializer
 * here, so any JSON output must be built elsewhere.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String uxid = "";
    private String name = "";

    public Category() {
        uxid = TimeFunc.generateId("CAT");
    }

    /**
     * Unparseable input returns early and leaves both fields "", because this constructor never
     * calls generateId.
     */
    public Category(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        try {
            this.uxid = jsonObj.getString("category_uxid");
        } catch (JSONException e) { }

        try {
            this.name = jsonObj.getString("category_name");
        } catch (JSONException e) { }
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return uxid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
