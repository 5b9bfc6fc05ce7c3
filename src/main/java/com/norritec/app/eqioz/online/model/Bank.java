/*
 * Holds a bank account record of four strings and converts it to and from a flat JSON object. The
 * string constructor parses JSON and copies the id, bank_name, bank_number and bank_owner keys,
 * keeping "" for any key it cannot read. toJSON writes the same four keys back, so getString
 * output can be parsed again by the string constructor.
 */
package com.norritec.app.eqioz.online.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank {

    /**
     * Every field starts as "", so a record built with no data or from unreadable JSON returns
     * non-null strings from its getters until a setter stores null.
     */
    private String id             = "";
    private String bank_name      = "";
    private String bank_number    = "";
    private String bank_owner     = "";

    public Bank() {
        // Constructor kosong
    }

    public Bank(String jsonString) {

        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Constructor kosong, jika jsonString tidak berformat JSON
            return;
        }

        // Each key is read in its own try block, so a missing or unreadable key leaves only that
        // field at "" while the remaining keys are still copied.
        try {
            this.id = jsonObj.getString("id");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.bank_name = jsonObj.getString("bank_name");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.bank_number = jsonObj.getString("bank_number");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.bank_owner = jsonObj.getString("bank_owner");
        } catch (JSONException e) {
            // Do nothing
        }

    }

    public void setId(String id) { this.id = id; }
    public String getId() { return this.id; }

    public void setBankName(String bank_name) { this.bank_name = bank_name; }
    public String getBankName() { return this.bank_name; }

    public void setBankNumber(String bank_number) { this.bank_number = bank_number; }
    public String getBankNumber() { return this.bank_number; }

    public void setBankOwner(String bank_owner) { this.bank_owner = bank_owner; }
    public String getBankOwner() { return this.bank_owner; }
    
    public JSONObject toJSON() {
    
        JSONObject jsonObj = new JSONObject();

        // A field set to null through its setter is left out of the result, because org.json's put
        // removes a key whose value is null.
        try {
            jsonObj.put("id", this.id);
            jsonObj.put("bank_name", this.bank_name);
            jsonObj.put("bank_number", this.bank_number);
            jsonObj.put("bank_owner", this.bank_owner);
        } catch (JSONException e) {
            // Do nothing
        }

        return jsonObj;

    }

    public String getString() {
        return this.toJSON().toString();
    }

}
