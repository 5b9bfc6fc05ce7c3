/*
 * Holds a province record of three string fields and converts it to and from a flat JSON object
 * with "province_" keys. toJSON writes exactly the keys the String constructor reads.
 */
package com.norritec.app.eqioz.online.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Province {
    private String  id              = "";
    private String  info_id         = "";
    private String  info_name       = "";


    /**
     * Unlike most models here, this constructor generates no id. All three fields stay "" until
     * they are set.
     */
    public Province() {}

    public Province(String json) {
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object leaves all three fields as "".
            return;
        }

        // Each key is read separately, so a missing key leaves only that field empty.
        try {
            id = jsonObj.getString("province_id");
        } catch (JSONException e) {}
        try {
            info_id = jsonObj.getString("province_info_id");
        } catch (JSONException e) {}
        try {
            info_name = jsonObj.getString("province_info_name");
        } catch (JSONException e) {}
    }

    public void setId(String id)
    {
        this.id = id;
    }
    public String getId()
    {
        return id;
    }
    public void setInfoId(String infoId)
    {
        this.info_id = infoId;
    }
    public String getInfoId()
    {
        return info_id;
    }
    public void setInfoName(String infoName)
    {
        this.info_name = infoName;
    }
    public String getInfoName()
    {
        return info_name;
    }

    /**
     * All three keys are always written, even when their values are empty.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("province_id", id);
            jsonObj.put("province_info_id", info_id);
            jsonObj.put("province_info_name", info_name);
        } catch (JSONException e) {}

        return jsonObj;
    }

    public String getString() {
        return toJSON().toString();
    }
}
