/*
 * Holds one account's profile, business details, document and receipt text, bank slots, plan
 * limits and location as mutable fields, and converts them to and from a flat JSON object whose
 * keys are the field names prefixed with "account_". The JSON constructor reads each key on its
 * own, so a missing or unreadable key leaves only that field at its declared default. toJSON
 * writes the same set of keys back, so new Account(a.getString()) rebuilds the non-null fields of
 * a. The business map getters and getLocationAvailable treat a coordinate pair whose two strings
 * are equal as unset and fall back to the plain latitude/longitude pair.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts non-null, so getters and toJSON only see null if a setter passes one in.
 */
public class Account {
    
    /**
     * uxid starts empty and only the no-argument constructor fills it, so an instance built from
     * unparseable JSON, or from JSON without account_uxid, keeps "".
     */
    private String uxid = "";
    private String email = "";
    private String username = "";
    private String realname = "";
    private String photo = "";
    private String business_logo = "";
    private String business_category = "";
    private String business_name = "";
    private String business_about = "";
    private String business_owner = "";
    private String business_company = "";
    private String business_npwp = "";
    private String business_phone = "";
    private String business_address = "";
    /**
     * The numbered address, header, footer and bank slots are independent strings; nothing here
     * requires lower-numbered slots to be filled before higher ones.
     */
    private String business_address1 = "";
    private String business_address2 = "";
    private String business_address3 = "";
    private String business_address4 = "";
    private String business_address5 = "";
    /**
     * Both business map coordinates default to the same "0" string, which the map getters and
     * getLocationAvailable read as no business location set.
     */
    private String business_map_latitude = "0";
    private String business_map_longitude = "0";
    private String business_map_address = "";
    /**
     * The account's own coordinates also start as equal "0" strings and serve as the fallback pair
     * when the business pair is unset.
     */
    private String latitude = "0";
    private String longitude = "0";
    /**
     * The document and receipt text lines are fixed slots of four each, written to JSON as
     * separate keys rather than as an array.
     */
    private String document_logo = "";
    private String document_header1 = "";
    private String document_header2 = "";
    private String document_header3 = "";
    private String document_header4 = "";
    private String receipt_header1 = "";
    private String receipt_header2 = "";
    private String receipt_header3 = "";
    private String receipt_header4 = "";
    private String receipt_footer1 = "";
    private String receipt_footer2 = "";
    private String receipt_footer3 = "";
    private String receipt_footer4 = "";
    /**
     * Four bank slots, each a name, number and owner triple distinguished only by the suffix 1 to
     * 4.
     */
    private String bank_name1 = "";
    private String bank_number1 = "";
    private String bank_owner1 = "";
    private String bank_name2 = "";
    private String bank_number2 = "";
    private String bank_owner2 = "";
    private String bank_name3 = "";
    private String bank_number3 = "";
    private String bank_owner3 = "";
    private String bank_name4 = "";
    private String bank_number4 = "";
    private String bank_owner4 = "";
    private String msgid = "";
    /**
     * verified, block and tax_enable are flag values kept as text starting at "0", read with
     * getString and written back as strings, not booleans.
     */
    private String verified = "0";
    private String block = "0";
    /**
     * markup_percent, tax_percent and the plan and time fields below are ints read with getInt, so
     * a value getInt cannot convert leaves them at 0.
     */
    private int markup_percent = 0;
    private int tax_percent = 0;
    private String tax_enable = "0";
    /**
     * The banner slots default to a file name rather than "", so JSON without these keys still
     * yields a non-empty image name.
     */
    private String banner_slider1 = "banner_slider.png";
    private String banner_slider2 = "banner_slider.png";
    /**
     * cashbox_default and packet_name have the non-empty defaults "KAS" and "FREE", which stay in
     * place when the JSON lacks those keys.
     */
    private String cashbox_default = "KAS";
    private String packet_name = "FREE";
    private int packet_price = 0;
    private int max_product = 0;
    private int max_transaction = 0;
    private int lastupdate = 0;
    private int timestamp = 0;
    
    /**
     * The no-argument constructor is the only path that assigns an identifier, taking it from
     * TimeFunc.generateId with the argument "A"; every other field keeps its default.
     */
    public Account() {
        uxid = TimeFunc.generateId("A");
    }
    
    /**
     * If the whole string fails to parse, the constructor returns at once, leaving every field,
     * including uxid, at its declared default.
     */
    public Account(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException ex) {
            return;
        }
        // Each key sits in its own try block, so one missing or wrongly typed value is skipped
        // without aborting the rest; for example, JSON lacking account_packet_name leaves
        // packet_name as "FREE" while the other keys still load.
        try {
            uxid = jsonObj.getString("account_uxid");
        } catch (JSONException ex) {}
        try {
            email = jsonObj.getString("account_email");
        } catch (JSONException ex) {}
        try {
            username = jsonObj.getString("account_username");
        } catch (JSONException ex) {}
        try {
            realname = jsonObj.getString("account_realname");
        } catch (JSONException ex) {}
        try {
            photo = jsonObj.getString("account_photo");
        } catch (JSONException ex) {}
        try {
            business_logo = jsonObj.getString("account_business_logo");
        } catch (JSONException ex) {}
        try {
            business_category = jsonObj.getString("account_business_category");
        } catch (JSONException ex) {}
        try {
            business_name = jsonObj.getString("account_business_name");
        } catch (JSONException ex) {}
        try {
            business_about = jsonObj.getString("account_business_about");
        } catch (JSONException ex) {}
        try {
            business_owner = jsonObj.getString("account_business_owner");
        } catch (JSONException ex) {}
        try {
            business_company = jsonObj.getString("account_business_company");
        } catch (JSONException ex) {}
        try {
            business_npwp = jsonObj.getString("account_business_npwp");
        } catch (JSONException ex) {}
        try {
            business_phone = jsonObj.getString("account_business_phone");
        } catch (JSONException ex) {}
        try {
            business_address = jsonObj.getString("account_business_address");
        } catch (JSONException ex) {}
        try {
            business_address1 = jsonObj.getString("account_business_address1");
        } catch (JSONException ex) {}
        try {
            business_address2 = jsonObj.getString("account_business_address2");
        } catch (JSONException ex) {}
        try {
            business_address3 = jsonObj.getString("account_business_address3");
        } catch (JSONException ex) {}
        try {
            business_address4 = jsonObj.getString("account_business_address4");
        } catch (JSONException ex) {}
        try {
            business_address5 = jsonObj.getString("account_business_address5");
        } catch (JSONException ex) {}
        try {
            business_map_latitude = jsonObj.getString("account_business_map_latitude");
        } catch (JSONException ex) {}
        try {
            business_map_longitude = jsonObj.getString("account_business_map_longitude");
        } catch (JSONException ex) {}
        try {
            business_map_address = jsonObj.getString("account_business_map_address");
        } catch (JSONException ex) {}
        try {
            latitude = jsonObj.getString("account_latitude");
        } catch (JSONException ex) {}
        try {
            longitude = jsonObj.getString("account_longitude");
        } catch (JSONException ex) {}
        try {
            document_logo = jsonObj.getString("account_document_logo");
        } catch (JSONException ex) {}
        try {
            document_header1 = jsonObj.getString("account_document_header1");
        } catch (JSONException ex) {}
        try {
            document_header2 = jsonObj.getString("account_document_header2");
        } catch (JSONException ex) {}
        try {
            document_header3 = jsonObj.getString("account_document_header3");
        } catch (JSONException ex) {}
        try {
            document_header4 = jsonObj.getString("account_document_header4");
        } catch (JSONException ex) {}
        try {
            receipt_header1 = jsonObj.getString("account_receipt_header1");
        } catch (JSONException ex) {}
        try {
            receipt_header2 = jsonObj.getString("account_receipt_header2");
        } catch (JSONException ex) {}
        try {
            receipt_header3 = jsonObj.getString("account_receipt_header3");
        } catch (JSONException ex) {}
        try {
            receipt_header4 = jsonObj.getString("account_receipt_header4");
        } catch (JSONException ex) {}
        try {
            receipt_footer1 = jsonObj.getString("account_receipt_footer1");
        } catch (JSONException ex) {}
        try {
            receipt_footer2 = jsonObj.getString("account_receipt_footer2");
        } catch (JSONException ex) {}
        try {
            receipt_footer3 = jsonObj.getString("account_receipt_footer3");
        } catch (JSONException ex) {}
        try {
            receipt_footer4 = jsonObj.getString("account_receipt_footer4");
        } catch (JSONException ex) {}
        try {
            bank_name1 = jsonObj.getString("account_bank_name1");
        } catch (JSONException ex) {}
        try {
            bank_number1 = jsonObj.getString("account_bank_number1");
        } catch (JSONException ex) {}
        try {
            bank_owner1 = jsonObj.getString("account_bank_owner1");
        } catch (JSONException ex) {}
        try {
            bank_name2 = jsonObj.getString("account_bank_name2");
        } catch (JSONException ex) {}
        try {
            bank_number2 = jsonObj.getString("account_bank_number2");
        } catch (JSONException ex) {}
        try {
            bank_owner2 = jsonObj.getString("account_bank_owner2");
        } catch (JSONException ex) {}
        try {
            bank_name3 = jsonObj.getString("account_bank_name3");
        } catch (JSONException ex) {}
        try {
            bank_number3 = jsonObj.getString("account_bank_number3");
        } catch (JSONException ex) {}
        try {
            bank_owner3 = jsonObj.getString("account_bank_owner3");
        } catch (JSONException ex) {}
        try {
            bank_name4 = jsonObj.getString("account_bank_name4");
        } catch (JSONException ex) {}
        try {
            bank_number4 = jsonObj.getString("account_bank_number4");
        } catch (JSONException ex) {}
        try {
            bank_owner4 = jsonObj.getString("account_bank_owner4");
        } catch (JSONException ex) {}
        try {
            msgid = jsonObj.getString("account_msgid");
        } catch (JSONException ex) {}
        try {
            verified = jsonObj.getString("account_verified");
        } catch (JSONException ex) {}
        try {
            block = jsonObj.getString("account_block");
        } catch (JSONException ex) {}
        // The int fields use getInt, and a value it cannot turn into an int throws and is
        // swallowed here, leaving the field at 0.
        try {
            markup_percent = jsonObj.getInt("account_markup_percent");
        } catch (JSONException ex) {}
        try {
            tax_percent = jsonObj.getInt("account_tax_percent");
        } catch (JSONException ex) {}
        try {
            tax_enable = jsonObj.getString("account_tax_enable");
        } catch (JSONException ex) {}
        try {
            banner_slider1 = jsonObj.getString("account_banner_slider1");
        } catch (JSONException ex) {}
        try {
            banner_slider2 = jsonObj.getString("account_banner_slider2");
        } catch (JSONException ex) {}
        try {
            cashbox_default = jsonObj.getString("account_cashbox_default");
        } catch (JSONException ex) {}
        try {
            packet_name = jsonObj.getString("account_packet_name");
        } catch (JSONException ex) {}
        try {
            packet_price = jsonObj.getInt("account_packet_price");
        } catch (JSONException ex) {}
        try {
            max_product = jsonObj.getInt("account_max_product");
        } catch (JSONException ex) {}
        try {
            max_transaction = jsonObj.getInt("account_max_transaction");
        } catch (JSONException ex) {}
        try {
            lastupdate = jsonObj.getInt("account_lastupdate");
        } catch (JSONException ex) {}
        try {
            timestamp = jsonObj.getInt("account_timestamp");
        } catch (JSONException ex) {}
    }
    
    /**
     * Setters store the value exactly as given, with no trimming, range check or null check; a
     * null stored here drops that key from toJSON output, because org.json put with a null value
     * removes the key.
     */
    public void setUxid(String uxid) { this.uxid = uxid; }
    public String getUxid() { return uxid; }
    public void setEmail(String email) { this.email = email; }
    public String getEmail() { return email; }
    public void setUsername(String username) { 
        this.username = username; 
    }
    public String getUsername() { return username; }
    public void setRealname(String realname) { this.realname = realname; }
    public String getRealname() { return realname; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getPhoto() { return photo; }
    public void setBusinessLogo(String business_logo) { this.business_logo = business_logo; }
    public String getBusinessLogo() { return business_logo; }
    public void setBusinessCategory(String business_category) { this.business_category = business_category; }
    public String getBusinessCategory() { return business_category; }
    public void setBusinessName(String business_name) { this.business_name = business_name; }
    public String getBusinessName() { return business_name; }
    public void setBusinessAbout(String business_about) { this.business_about = business_about; }
    public String getBusinessAbout() { return business_about; }
    public void setBusinessOwner(String business_owner) { this.business_owner = business_owner; }
    public String getBusinessOwner() { return business_owner; }
    public void setBusinessCompany(String business_company) { this.business_company = business_company; }
    public String getBusinessCompany() { return business_company; }
    public void setBusinessNpwp(String business_npwp) { this.business_npwp = business_npwp; }
    public String getBusinessNpwp() { return business_npwp; }
    public void setBusinessPhone(String business_phone) { this.business_phone = business_phone; }
    public String getBusinessPhone() { return business_phone; }
    public void setBusinessAddress(String business_address) { this.business_address = business_address; }
    public String getBusinessAddress() { return business_address; }
    public void setBusinessAddress1(String business_address1) { this.business_address1 = business_address1; }
    public String getBusinessAddress1() { return business_address1; }
    public void setBusinessAddress2(String business_address2) { this.business_address2 = business_address2; }
    public String getBusinessAddress2() { return business_address2; }
    public void setBusinessAddress3(String business_address3) { this.business_address3 = business_address3; }
    public String getBusinessAddress3() { return business_address3; }
    public void setBusinessAddress4(String business_address4) { this.business_address4 = business_address4; }
    public String getBusinessAddress4() { return business_address4; }
    public void setBusinessAddress5(String business_address5) { this.business_address5 = business_address5; }
    public String getBusinessAddress5() { return business_address5; }
    /**
     * Setting only one business coordinate can switch which pair both map getters return. For
     * example, setting latitude to "-7.1" while the business longitude stays "0" makes the pair
     * differ, so the getters return "-7.1" and "0".
     */
    public void setBusinessMapLatitude(String business_map_latitude) { this.business_map_latitude = business_map_latitude; }
    /**
     * Returns business_map_latitude only when the business pair's two strings differ, otherwise
     * latitude. Example: a business pair of "0","0" with latitude "-6.2" returns "-6.2"; a
     * business pair of "-7.1","110.4" returns "-7.1". The test is exact string equality, so "0"
     * and "0.0" count as different and select the business value.
     */
    public String getBusinessMapLatitude() { 
        String bLatitude = latitude;
        if (!business_map_longitude.equals(business_map_latitude)) { bLatitude = business_map_latitude; }
        return bLatitude; 
    }
    public void setBusinessMapLongitude(String business_map_longitude) { this.business_map_longitude = business_map_longitude; }
    /**
     * Uses the same test as getBusinessMapLatitude, so the two getters always take both
     * coordinates from the same pair.
     */
    public String getBusinessMapLongitude() { 
        String bLongitude = longitude;
        if (!business_map_longitude.equals(business_map_latitude)) { bLongitude = business_map_longitude; }
        return bLongitude;
    }
    public void setBusinessMapAddress(String business_map_address) { this.business_map_address = business_map_address; }
    public String getBusinessMapAddress() { return business_map_address; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLatitude() { return latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLongitude() { return longitude; }
    /**
     * True when the business pair's strings differ, or failing that when the account pair's
     * strings differ. Example: all four at the default "0" gives false, while latitude "-6.2" with
     * longitude "0" gives true. When it returns false, the map getters fall back to an account
     * pair whose two values are equal.
     */
    public boolean getLocationAvailable() {
        boolean available = false;
        if (!business_map_longitude.equals(business_map_latitude)) { available = true; }
        if (!available) {
            if (!longitude.equals(latitude)) { available = true; }
        }
        return available;
    }
    public void setDocumentLogo(String document_logo) { this.document_logo = document_logo; }
    public String getDocumentLogo() { return document_logo; }
    public void setDocumentHeader1(String document_header1) { this.document_header1 = document_header1; }
    public String getDocumentHeader1() { return document_header1; }
    public void setDocumentHeader2(String document_header2) { this.document_header2 = document_header2; }
    public String getDocumentHeader2() { return document_header2; }
    public void setDocumentHeader3(String document_header3) { this.document_header3 = document_header3; }
    public String getDocumentHeader3() { return document_header3; }
    public void setDocumentHeader4(String document_header4) { this.document_header4 = document_header4; }
    public String getDocumentHeader4() { return document_header4; }
    public void setReceiptHeader1(String receipt_header1) { this.receipt_header1 = receipt_header1; }
    public String getReceiptHeader1() { return receipt_header1; }
    public void setReceiptHeader2(String receipt_header2) { this.receipt_header2 = receipt_header2; }
    public String getReceiptHeader2() { return receipt_header2; }
    public void setReceiptHeader3(String receipt_header3) { this.receipt_header3 = receipt_header3; }
    public String getReceiptHeader3() { return receipt_header3; }
    public void setReceiptHeader4(String receipt_header4) { this.receipt_header4 = receipt_header4; }
    public String getReceiptHeader4() { return receipt_header4; }
    public void setReceiptFooter1(String receipt_footer1) { this.receipt_footer1 = receipt_footer1; }
    public String getReceiptFooter1() { return receipt_footer1; }
    public void setReceiptFooter2(String receipt_footer2) { this.receipt_footer2 = receipt_footer2; }
    public String getReceiptFooter2() { return receipt_footer2; }
    public void setReceiptFooter3(String receipt_footer3) { this.receipt_footer3 = receipt_footer3; }
    public String getReceiptFooter3() { return receipt_footer3; }
    public void setReceiptFooter4(String receipt_footer4) { this.receipt_footer4 = receipt_footer4; }
    public String getReceiptFooter4() { return receipt_footer4; }
    public void setBankName1(String bank_name1) { this.bank_name1 = bank_name1; }
    public String getBankName1() { return bank_name1; }
    public void setBankNumber1(String bank_number1) { this.bank_number1 = bank_number1; }
    public String getBankNumber1() { return bank_number1; }
    public void setBankOwner1(String bank_owner1) { this.bank_owner1 = bank_owner1; }
    public String getBankOwner1() { return bank_owner1; }
    public void setBankName2(String bank_name2) { this.bank_name2 = bank_name2; }
    public String getBankName2() { return bank_name2; }
    public void setBankNumber2(String bank_number2) { this.bank_number2 = bank_number2; }
    public String getBankNumber2() { return bank_number2; }
    public void setBankOwner2(String bank_owner2) { this.bank_owner2 = bank_owner2; }
    public String getBankOwner2() { return bank_owner2; }
    public void setBankName3(String bank_name3) { this.bank_name3 = bank_name3; }
    public String getBankName3() { return bank_name3; }
    public void setBankNumber3(String bank_number3) { this.bank_number3 = bank_number3; }
    public String getBankNumber3() { return bank_number3; }
    public void setBankOwner3(String bank_owner3) { this.bank_owner3 = bank_owner3; }
    public String getBankOwner3() { return bank_owner3; }
    public void setBankName4(String bank_name4) { this.bank_name4 = bank_name4; }
    public String getBankName4() { return bank_name4; }
    public void setBankNumber4(String bank_number4) { this.bank_number4 = bank_number4; }
    public String getBankNumber4() { return bank_number4; }
    public void setBankOwner4(String bank_owner4) { this.bank_owner4 = bank_owner4; }
    public String getBankOwner4() { return bank_owner4; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public String getMsgid() { return msgid; }
    public void setVerified(String verified) { this.verified = verified; }
    public String getVerified() { return verified; }
    public void setBlock(String block) { this.block = block; }
    public String getBlock() { return block; }
    public void setMarkupPercent(int markup_percent) { this.markup_percent = markup_percent; }
    public int getMarkupPercent() { return markup_percent; }
    public void setTaxPercent(int tax_percent) { this.tax_percent = tax_percent; }
    public int getTaxPercent() { return tax_percent; }
    public void setTaxEnable(String tax_enable) { this.tax_enable = tax_enable; }
    public String getTaxEnable() { return tax_enable; }
    public void setBannerSlider1(String banner_slider1) { this.banner_slider1 = banner_slider1; }
    public String getBannerSlider1() { return banner_slider1; }
    public void setBannerSlider2(String banner_slider2) { this.banner_slider2 = banner_slider2; }
    public String getBannerSlider2() { return banner_slider2; }
    public void setCashboxDefault(String cashbox_default) { this.cashbox_default = cashbox_default; }
    public String getCashboxDefault() { return cashbox_default; }
    public void setPacketName(String packet_name) { this.packet_name = packet_name; }
    public String getPacketName() { return packet_name; }
    public void setPacketPrice(int packet_price) { this.packet_price = packet_price; }
    public int getPacketPrice() { return packet_price; }
    public void setMaxProduct(int max_product) { this.max_product = max_product; }
    public int getMaxProduct() { return max_product; }
    public void setMaxTransaction(int max_transaction) { this.max_transaction = max_transaction; }
    public int getMaxTransaction() { return max_transaction; }
    public void setLastupdate(int lastupdate) { this.lastupdate = lastupdate; }
    public int getLastupdate() { return lastupdate; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
    public int getTimestamp() { return timestamp; }
    
    /**
     * Writes every field under the same key the JSON constructor reads, with strings as JSON
     * strings and the int fields as numbers. A JSONException from put is swallowed, so the method
     * does not throw and returns whatever was put before the failure.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("account_uxid", uxid);
            jsonObj.put("account_email", email);
            jsonObj.put("account_username", username);
            jsonObj.put("account_realname", realname);
            jsonObj.put("account_photo", photo);
            jsonObj.put("account_business_logo", business_logo);
            jsonObj.put("account_business_category", business_category);
            jsonObj.put("account_business_name", business_name);
            jsonObj.put("account_business_about", business_about);
            jsonObj.put("account_business_owner", business_owner);
            jsonObj.put("account_business_company", business_company);
            jsonObj.put("account_business_npwp", business_npwp);
            jsonObj.put("account_business_phone", business_phone);
            jsonObj.put("account_business_address", business_address);
            jsonObj.put("account_business_address1", business_address1);
            jsonObj.put("account_business_address2", business_address2);
            jsonObj.put("account_business_address3", business_address3);
            jsonObj.put("account_business_address4", business_address4);
            jsonObj.put("account_business_address5", business_address5);
            // The raw business map fields are written, not the fallback values from the map
            // getters, so an unset pair is saved as its equal strings and stays unset after
            // reloading.
            jsonObj.put("account_business_map_latitude", business_map_latitude);
            jsonObj.put("account_business_map_longitude", business_map_longitude);
            jsonObj.put("account_business_map_address", business_map_address);
            jsonObj.put("account_latitude", latitude);
            jsonObj.put("account_longitude", longitude);
            jsonObj.put("account_document_logo", document_logo);
            jsonObj.put("account_document_header1", document_header1);
            jsonObj.put("account_document_header2", document_header2);
            jsonObj.put("account_document_header3", document_header3);
            jsonObj.put("account_document_header4", document_header4);
            jsonObj.put("account_receipt_header1", receipt_header1);
            jsonObj.put("account_receipt_header2", receipt_header2);
            jsonObj.put("account_receipt_header3", receipt_header3);
            jsonObj.put("account_receipt_header4", receipt_header4);
            jsonObj.put("account_receipt_footer1", receipt_footer1);
            jsonObj.put("account_receipt_footer2", receipt_footer2);
            jsonObj.put("account_receipt_footer3", receipt_footer3);
            jsonObj.put("account_receipt_footer4", receipt_footer4);
            jsonObj.put("account_bank_name1", bank_name1);
            jsonObj.put("account_bank_number1", bank_number1);
            jsonObj.put("account_bank_owner1", bank_owner1);
            jsonObj.put("account_bank_name2", bank_name2);
            jsonObj.put("account_bank_number2", bank_number2);
            jsonObj.put("account_bank_owner2", bank_owner2);
            jsonObj.put("account_bank_name3", bank_name3);
            jsonObj.put("account_bank_number3", bank_number3);
            jsonObj.put("account_bank_owner3", bank_owner3);
            jsonObj.put("account_bank_name4", bank_name4);
            jsonObj.put("account_bank_number4", bank_number4);
            jsonObj.put("account_bank_owner4", bank_owner4);
            jsonObj.put("account_msgid", msgid);
            jsonObj.put("account_verified", verified);
            jsonObj.put("account_block", block);
            // The int fields go out as JSON numbers, which getInt in the constructor reads back
            // unchanged.
            jsonObj.put("account_markup_percent", markup_percent);
            jsonObj.put("account_tax_percent", tax_percent);
            jsonObj.put("account_tax_enable", tax_enable);
            jsonObj.put("account_banner_slider1", banner_slider1);
            jsonObj.put("account_banner_slider2", banner_slider2);
            jsonObj.put("account_cashbox_default", cashbox_default);
            jsonObj.put("account_packet_name", packet_name);
            jsonObj.put("account_packet_price", packet_price);
            jsonObj.put("account_max_product", max_product);
            jsonObj.put("account_max_transaction", max_transaction);
            jsonObj.put("account_lastupdate", lastupdate);
            jsonObj.put("account_timestamp", timestamp);
        } catch (JSONException ex) {}
        return jsonObj;
    }
    
    /**
     * Rebuilds the JSON on every call and returns its compact text, which the string constructor
     * accepts, so a copy can be made with new Account(a.getString()). JSONObject does not define
     * the order of keys in this text.
     */
    public String getString() {
        return toJSON().toString();
    }
}
