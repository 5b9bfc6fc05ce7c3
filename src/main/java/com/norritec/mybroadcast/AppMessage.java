/*
 * Holds a type and a name and converts them to and from a JSON object with those two keys.
 * AppMessageSender broadcasts the text from getString, and AppBroadcastReceiver hands such text
 * on. A null or non-JSON text leaves both fields empty, and so does a missing key.
 */
package com.norritec.mybroadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between the parts of the app, carried as JSON text in a broadcast.
 */
public class AppMessage {

    private String type = "";
    private String name = "";

    public AppMessage() {
    }

    public AppMessage(String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            type = jsonObj.optString("type", "");
            name = jsonObj.optString("name", "");
        } catch (JSONException | NullPointerException e) {
            e.getMessage();
        }
    }

    public String getString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            jsonObj.put("name", name);
        } catch (JSONException e) {
            e.getMessage();
        }
        return jsonObj.toString();
    }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

}
