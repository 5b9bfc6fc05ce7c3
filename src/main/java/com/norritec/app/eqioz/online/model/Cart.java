/*
 * Holds one cart line as sixty flat fields and converts it to and from a JSON object whose keys
 * are the field names prefixed with "cart_". new Cart() generates a fresh uxid, token and
 * timestamp through TimeFunc and derives day, month, year and date from that timestamp.
 * Cart(String) only copies keys that are present and readable and leaves every other field at its
 * initializer. toJSON writes the same keys the string constructor reads, so getString output
 * round-trips. setTimestamp is the only setter that updates other fields; totals and profit are
 * stored as given and never computed here.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field initializers are the state shared by both constructors: new Cart() overwrites only the
 * time and identity fields, and Cart(String) overwrites only the keys it finds.
 */
public class Cart {
    
    /**
     * Never generated; it is filled only from "cart_id" or setId, so a cart made with new Cart()
     * keeps "" here.
     */
    private String  id = "";
    private String  account_uxid = "";
    private String  user_uxid = "";
    private String  transaction_uxid = "";
    private String  parent_uxid = "";
    /**
     * Defaults to "TRS", which is kept when JSON lacks "cart_group" and is written back unchanged
     * by toJSON.
     */
    private String  group = "TRS";
    private String  tree = "";
    /**
     * Filled by TimeFunc.generateToken only in the no-arg constructor; a cart parsed from JSON
     * without "cart_token" keeps "".
     */
    private String  token = "";
    private String  type = "";
    private String  flow = "";
    /**
     * The no-arg constructor passes the prefix "CART" to TimeFunc.generateUxid. A cart parsed from
     * JSON without "cart_uxid" gets no generated value and stays "".
     */
    private String  uxid = "";
    private String  warehouse_name = "";
    private String  worker_type = "";
    private String  worker_uxid = "";
    private String  worker_realname = "";
    private String  order_code = "";
    private String  order_number = "";
    /**
     * The timestamp fields are ints read with getInt, and 0 is what remains when the key is
     * missing or unreadable.
     */
    private int order_timestamp = 0;
    private int delivery_schedule_timestamp = 0;
    private int delivery_process_timestamp = 0;
    private int delivery_complete_timestamp = 0;
    /**
     * Starts as "PENDING" and changes only through setDeliveryStatus or the "cart_delivery_status"
     * key; no method here moves it from the delivery timestamps.
     */
    private String  delivery_status = "PENDING";
    private String  sales_uxid = "";
    private String  sales_realname = "";
    private String  customer_uxid = "";
    private String  customer_realname = "";
    private String  supplier_uxid = "";
    private String  supplier_realname = "";
    private String  product_type = "";
    private String  product_uxid = "";
    private String  product_name = "";
    private String  product_image = "";
    private String  product_code = "";
    private String  product_unit = "";
    /**
     * The price and weight fields are doubles read with getDouble. A NaN or infinite value stored
     * here makes toJSON drop this key and every key after it.
     */
    private double  product_weight = 0;
    private double  product_base_price = 0;
    private double  product_sale_price = 0;
    private double  product_dropship_price = 0;
    private int product_expired_timestamp = 0;
    /**
     * No method in this class derives base_value, sale_value, the totals or profit from amount and
     * the prices. Each is stored only as set or loaded, so callers must keep them in step.
     */
    private double  amount = 0;
    private double  weight = 0;
    private double  base_value = 0;
    private double  sale_value = 0;
    /**
     * Starts as "PERCENT"; discount_value and discount_price are separate fields that this class
     * never reconciles with each other.
     */
    private String  discount_type = "PERCENT";
    private double  discount_value = 0;
    private double  discount_price = 0;
    private double  base_total = 0;
    private double  sale_total = 0;
    private double  dropship_total = 0;
    private double  profit = 0;
    /**
     * day, month, year and date are derived from timestamp by TimeFunc only in the no-arg
     * constructor and in setTimestamp. Their own setters and the JSON constructor can leave them
     * out of step with timestamp.
     */
    private String  day = "";
    private String  month = "";
    private String  year = "";
    private String  date = "";
    private int timestamp = 0;
    private String  note = "";
    /**
     * Both coordinates start as the same string "0", so getLocationAvailable reports false until
     * at least one of them is changed.
     */
    private String  latitude = "0";
    private String  longitude = "0";
    /**
     * Starts as "TEMP" for both constructors unless "cart_status" is present in the parsed JSON.
     */
    private String  status = "TEMP";
    /**
     * Kept as a string; only the exact value "1" makes getManualEditStatus return true.
     */
    private String  manual_edit = "0";

    /**
     * Reads the clock once and derives day, month, year and date from that stored value, so all
     * five time fields describe the same instant even if the clock ticks during construction.
     */
    public Cart() {
        this.uxid = TimeFunc.generateUxid("CART");
        this.token = TimeFunc.generateToken();
        // Must run before the four lines below, which read this.timestamp; moving it after them
        // would derive the date fields from 0.
        this.timestamp = TimeFunc.getTimestamp();
        this.day = TimeFunc.getDay(this.timestamp);
        this.month = TimeFunc.getMonth(this.timestamp);
        this.year = TimeFunc.getYear(this.timestamp);
        this.date = TimeFunc.getDate(this.timestamp);
    }

    /**
     * Does not call TimeFunc, so uxid, token, timestamp and the date fields come only from the
     * JSON, or stay "" and 0 when absent.
     */
    public Cart(String jsonString) {

        JSONObject jsonObj;

        // On a parse failure no uxid or token is generated either, unlike new Cart(), so the
        // result has every field at its initializer.
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Constructor kosong, jika jsonString tidak berformat JSON
            return;
        }

        // Each key is read in its own try block, so one failing key skips only its field. For
        // example {"cart_uxid":"X","cart_amount":"abc"} sets uxid to "X" while amount stays 0,
        // because getDouble cannot parse "abc".
        try {
            this.id = jsonObj.getString("cart_id");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.account_uxid = jsonObj.getString("cart_account_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.user_uxid = jsonObj.getString("cart_user_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.transaction_uxid = jsonObj.getString("cart_transaction_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.parent_uxid = jsonObj.getString("cart_parent_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.group = jsonObj.getString("cart_group");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.tree = jsonObj.getString("cart_tree");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.token = jsonObj.getString("cart_token");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.type = jsonObj.getString("cart_type");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.flow = jsonObj.getString("cart_flow");
        } catch (JSONException e) {
            // Do nothing
        }

        // An absent "cart_uxid" leaves uxid as "", not a generated value, so code relying on a
        // non-empty uxid must supply it.
        try {
            this.uxid = jsonObj.getString("cart_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.warehouse_name = jsonObj.getString("cart_warehouse_name");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.worker_type = jsonObj.getString("cart_worker_type");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.worker_uxid = jsonObj.getString("cart_worker_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.worker_realname = jsonObj.getString("cart_worker_realname");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.order_code = jsonObj.getString("cart_order_code");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.order_number = jsonObj.getString("cart_order_number");
        } catch (JSONException e) {
            // Do nothing
        }

        // getInt throws for a missing key or a non-numeric value; either way order_timestamp keeps
        // 0.
        try {
            this.order_timestamp = jsonObj.getInt("cart_order_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.delivery_schedule_timestamp = jsonObj.getInt("cart_delivery_schedule_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.delivery_process_timestamp = jsonObj.getInt("cart_delivery_process_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.delivery_complete_timestamp = jsonObj.getInt("cart_delivery_complete_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.delivery_status = jsonObj.getString("cart_delivery_status");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.sales_uxid = jsonObj.getString("cart_sales_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.sales_realname = jsonObj.getString("cart_sales_realname");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.customer_uxid = jsonObj.getString("cart_customer_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.customer_realname = jsonObj.getString("cart_customer_realname");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.supplier_uxid = jsonObj.getString("cart_supplier_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.supplier_realname = jsonObj.getString("cart_supplier_realname");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_type = jsonObj.getString("cart_product_type");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_uxid = jsonObj.getString("cart_product_uxid");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_name = jsonObj.getString("cart_product_name");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_image = jsonObj.getString("cart_product_image");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_code = jsonObj.getString("cart_product_code");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_unit = jsonObj.getString("cart_product_unit");
        } catch (JSONException e) {
            // Do nothing
        }

        // From here on the numeric prices and quantities are read with getDouble, and a failed
        // read leaves 0.
        try {
            this.product_weight = jsonObj.getDouble("cart_product_weight");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_base_price = jsonObj.getDouble("cart_product_base_price");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_sale_price = jsonObj.getDouble("cart_product_sale_price");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_dropship_price = jsonObj.getDouble("cart_product_dropship_price");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.product_expired_timestamp = jsonObj.getInt("cart_product_expired_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.amount = jsonObj.getDouble("cart_amount");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.weight = jsonObj.getDouble("cart_weight");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.base_value = jsonObj.getDouble("cart_base_value");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.sale_value = jsonObj.getDouble("cart_sale_value");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.discount_type = jsonObj.getString("cart_discount_type");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.discount_value = jsonObj.getDouble("cart_discount_value");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.discount_price = jsonObj.getDouble("cart_discount_price");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.base_total = jsonObj.getDouble("cart_base_total");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.sale_total = jsonObj.getDouble("cart_sale_total");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.dropship_total = jsonObj.getDouble("cart_dropship_total");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.profit = jsonObj.getDouble("cart_profit");
        } catch (JSONException e) {
            // Do nothing
        }

        // day, month, year and date are copied as stored rather than recomputed from
        // "cart_timestamp", so a JSON whose date strings disagree with its timestamp keeps that
        // disagreement.
        try {
            this.day = jsonObj.getString("cart_day");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.month = jsonObj.getString("cart_month");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.year = jsonObj.getString("cart_year");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.date = jsonObj.getString("cart_date");
        } catch (JSONException e) {
            // Do nothing
        }

        // Assigned directly instead of through setTimestamp, so reading this key does not
        // overwrite the date fields read just above.
        try {
            this.timestamp = jsonObj.getInt("cart_timestamp");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.note = jsonObj.getString("cart_note");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.latitude = jsonObj.getString("cart_latitude");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.longitude = jsonObj.getString("cart_longitude");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.status = jsonObj.getString("cart_status");
        } catch (JSONException e) {
            // Do nothing
        }

        try {
            this.manual_edit = jsonObj.getString("cart_manual_edit");
        } catch (JSONException e) {
            // Do nothing
        }

    }

    /**
     * These setters assign without checks and accept null; setProductUxid and the two status
     * getters below call methods on their field, so null there throws NullPointerException.
     */
    public void setId(String id) { this.id = id; }
    public String getId() { return this.id; }

    public void setAccountUxid(String account_uxid) { this.account_uxid = account_uxid; }
    public String getAccountUxid() { return this.account_uxid; }

    public void setUserUxid(String user_uxid) { this.user_uxid = user_uxid; }
    public String getUserUxid() { return this.user_uxid; }

    public void setTransactionUxid(String transaction_uxid) { this.transaction_uxid = transaction_uxid; }
    public String getTransactionUxid() { return this.transaction_uxid; }

    public void setParentUxid(String parent_uxid) { this.parent_uxid = parent_uxid; }
    public String getParentUxid() { return this.parent_uxid; }

    public void setGroup(String group) { this.group = group; }
    public String getGroup() { return this.group; }

    public void setTree(String tree) { this.tree = tree; }
    public String getTree() { return this.tree; }

    public void setToken(String token) { this.token = token; }
    public String getToken() { return this.token; }

    public void setType(String type) { this.type = type; }
    public String getType() { return this.type; }

    public void setFlow(String flow) { this.flow = flow; }
    public String getFlow() { return this.flow; }

    public void setUxid(String uxid) { this.uxid = uxid; }
    public String getUxid() { return this.uxid; }

    public void setWarehouseName(String warehouse_name) { this.warehouse_name = warehouse_name; }
    public String getWarehouseName() { return this.warehouse_name; }

    public void setWorkerType(String worker_type) { this.worker_type = worker_type; }
    public String getWorkerType() { return this.worker_type; }

    public void setWorkerUxid(String worker_uxid) { this.worker_uxid = worker_uxid; }
    public String getWorkerUxid() { return this.worker_uxid; }

    public void setWorkerRealname(String worker_realname) { this.worker_realname = worker_realname; }
    public String getWorkerRealname() { return this.worker_realname; }

    public void setOrderCode(String order_code) { this.order_code = order_code; }
    public String getOrderCode() { return this.order_code; }

    public void setOrderNumber(String order_number) { this.order_number = order_number; }
    public String getOrderNumber() { return this.order_number; }

    public void setOrderTimestamp(int order_timestamp) { this.order_timestamp = order_timestamp; }
    public int getOrderTimestamp() { return this.order_timestamp; }

    public void setDeliveryScheduleTimestamp(int delivery_schedule_timestamp) { this.delivery_schedule_timestamp = delivery_schedule_timestamp; }
    public int getDeliveryScheduleTimestamp() { return this.delivery_schedule_timestamp; }

    public void setDeliveryProcessTimestamp(int delivery_process_timestamp) { this.delivery_process_timestamp = delivery_process_timestamp; }
    public int getDeliveryProcessTimestamp() { return this.delivery_process_timestamp; }

    public void setDeliveryCompleteTimestamp(int delivery_complete_timestamp) { this.delivery_complete_timestamp = delivery_complete_timestamp; }
    public int getDeliveryCompleteTimestamp() { return this.delivery_complete_timestamp; }

    public void setDeliveryStatus(String delivery_status) { this.delivery_status = delivery_status; }
    public String getDeliveryStatus() { return this.delivery_status; }

    public void setSalesUxid(String sales_uxid) { this.sales_uxid = sales_uxid; }
    public String getSalesUxid() { return this.sales_uxid; }

    public void setSalesRealname(String sales_realname) { this.sales_realname = sales_realname; }
    public String getSalesRealname() { return this.sales_realname; }
    
    public void setCustomerUxid(String customer_uxid) { this.customer_uxid = customer_uxid; }
    public String getCustomerUxid() { return this.customer_uxid; }

    public void setCustomerRealname(String customer_realname) { this.customer_realname = customer_realname; }
    public String getCustomerRealname() { return this.customer_realname; }

    public void setSupplierUxid(String supplier_uxid) { this.supplier_uxid = supplier_uxid; }
    public String getSupplierUxid() { return this.supplier_uxid; }

    public void setSupplierRealname(String supplier_realname) { this.supplier_realname = supplier_realname; }
    public String getSupplierRealname() { return this.supplier_realname; }

    public void setProductType(String product_type) { this.product_type = product_type; }
    public String getProductType() { return this.product_type; }

    /**
     * Trims surrounding whitespace on the way in; passing null throws NullPointerException from
     * trim().
     */
    public void setProductUxid(String product_uxid) { this.product_uxid = product_uxid.trim(); }
    /**
     * Trims again because the JSON constructor stores "cart_product_uxid" untrimmed; toJSON still
     * writes the stored, possibly untrimmed, value.
     */
    public String getProductUxid() { return this.product_uxid.trim(); }

    public void setProductName(String product_name) { this.product_name = product_name; }
    public String getProductName() { return this.product_name; }

    public void setProductImage(String product_image) { this.product_image = product_image; }
    public String getProductImage() { return this.product_image; }

    public void setProductCode(String product_code) { this.product_code = product_code; }
    public String getProductCode() { return this.product_code; }

    public void setProductUnit(String product_unit) { this.product_unit = product_unit; }
    public String getProductUnit() { return this.product_unit; }

    public void setProductWeight(double product_weight) { this.product_weight = product_weight; }
    public double getProductWeight() { return this.product_weight; }

    public void setProductBasePrice(double product_base_price) { this.product_base_price = product_base_price; }
    public double getProductBasePrice() { return this.product_base_price; }

    public void setProductSalePrice(double product_sale_price) { this.product_sale_price = product_sale_price; }
    public double getProductSalePrice() { return this.product_sale_price; }

    public void setProductDropshipPrice(double product_dropship_price) { this.product_dropship_price = product_dropship_price; }
    public double getProductDropshipPrice() { return this.product_dropship_price; }

    public void setProductExpiredTimestamp(int product_expired_timestamp) { this.product_expired_timestamp = product_expired_timestamp; }
    public int getProductExpiredTimestamp() { return this.product_expired_timestamp; }

    public void setAmount(double amount) { this.amount = amount; }
    public double getAmount() { return this.amount; }

    public void setWeight(double weight) { this.weight = weight; }
    public double getWeight() { return this.weight; }

    public void setBaseValue(double base_value) { this.base_value = base_value; }
    public double getBaseValue() { return this.base_value; }

    public void setSaleValue(double sale_value) { this.sale_value = sale_value; }
    public double getSaleValue() { return this.sale_value; }

    public void setDiscountType(String discount_type) { this.discount_type = discount_type; }
    public String getDiscountType() { return this.discount_type; }

    public void setDiscountValue(double discount_value) { this.discount_value = discount_value; }
    public double getDiscountValue() { return this.discount_value; }

    public void setDiscountPrice(double discount_price) { this.discount_price = discount_price; }
    public double getDiscountPrice() { return this.discount_price; }

    public void setBaseTotal(double base_total) { this.base_total = base_total; }
    public double getBaseTotal() { return this.base_total; }
    
    public void setSaleTotal(double sale_total) { this.sale_total = sale_total; }
    public double getSaleTotal() { return this.sale_total; }

    public void setDropshipTotal(double dropship_total) { this.dropship_total = dropship_total; }
    public double getDropshipTotal() { return this.dropship_total; }

    public void setProfit(double profit) { this.profit = profit; }
    public double getProfit() { return this.profit; }

    /**
     * Setting day, month, year or date directly does not touch timestamp; only setTimestamp keeps
     * the five fields consistent.
     */
    public void setDay(String day) { this.day = day; }
    public String getDay() { return this.day; }

    public void setMonth(String month) { this.month = month; }
    public String getMonth() { return this.month; }

    public void setYear(String year) { this.year = year; }
    public String getYear() { return this.year; }

    public void setDate(String date) { this.date = date; }
    public String getDate() { return this.date; }

    /**
     * Recomputes day, month, year and date from the new value so they match it. This is the only
     * setter in the class that changes fields other than its own.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
        this.date = TimeFunc.getDate(timestamp);
    }
    public int getTimestamp() { return this.timestamp; }

    public void setNote(String note) { this.note = note; }
    public String getNote() { return this.note; }

    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLatitude() { return this.latitude; }

    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLongitude() { return this.longitude; }

    // Location counts as available only when longitude and latitude differ
    public boolean getLocationAvailable() {

        // The comparison is between strings, so "0" and "0.0" differ and count as available, while
        // any two equal strings, such as the defaults "0" and "0", do not.
        boolean available = false;
        if (!this.longitude.equals(this.latitude)) {
            available = true;
        }

        return available;

    }

    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return this.status; }

    public void setManualEdit(String manual_edit) { this.manual_edit = manual_edit; }
    public String getManualEdit() { return this.manual_edit; }

    public boolean getManualEditStatus() {
        // Only the exact string "1" gives true; "true", " 1" and the default "0" all give false.
        boolean manualEditStatus = false;
        if (this.manual_edit.equals("1")) {
            manualEditStatus = true;
        }
        return manualEditStatus;
    }

    /**
     * Writes every field under the same "cart_" key the string constructor reads, so new
     * Cart(cart.getString()) reproduces the fields, including empty ones.
     */
    public JSONObject toJSON() {
    
        JSONObject jsonObj = new JSONObject();

        // All sixty puts share one try block, so a JSONException from any put returns an object
        // holding only the keys written before it.
        try {
            jsonObj.put("cart_id", this.id);
            jsonObj.put("cart_account_uxid", this.account_uxid);
            jsonObj.put("cart_user_uxid", this.user_uxid);
            jsonObj.put("cart_transaction_uxid", this.transaction_uxid);
            jsonObj.put("cart_parent_uxid", this.parent_uxid);
            jsonObj.put("cart_group", this.group);
            jsonObj.put("cart_tree", this.tree);
            jsonObj.put("cart_token", this.token);
            jsonObj.put("cart_type", this.type);
            jsonObj.put("cart_flow", this.flow);
            jsonObj.put("cart_uxid", this.uxid);
            jsonObj.put("cart_warehouse_name", this.warehouse_name);
            jsonObj.put("cart_worker_type", this.worker_type);
            jsonObj.put("cart_worker_uxid", this.worker_uxid);
            jsonObj.put("cart_worker_realname", this.worker_realname);
            jsonObj.put("cart_order_code", this.order_code);
            jsonObj.put("cart_order_number", this.order_number);
            jsonObj.put("cart_order_timestamp", this.order_timestamp);
            jsonObj.put("cart_delivery_schedule_timestamp", this.delivery_schedule_timestamp);
            jsonObj.put("cart_delivery_process_timestamp", this.delivery_process_timestamp);
            jsonObj.put("cart_delivery_complete_timestamp", this.delivery_complete_timestamp);
            jsonObj.put("cart_delivery_status", this.delivery_status);
            jsonObj.put("cart_sales_uxid", this.sales_uxid);
            jsonObj.put("cart_sales_realname", this.sales_realname);
            jsonObj.put("cart_customer_uxid", this.customer_uxid);
            jsonObj.put("cart_customer_realname", this.customer_realname);
            jsonObj.put("cart_supplier_uxid", this.supplier_uxid);
            jsonObj.put("cart_supplier_realname", this.supplier_realname);
            jsonObj.put("cart_product_type", this.product_type);
            jsonObj.put("cart_product_uxid", this.product_uxid);
            jsonObj.put("cart_product_name", this.product_name);
            jsonObj.put("cart_product_image", this.product_image);
            jsonObj.put("cart_product_code", this.product_code);
            jsonObj.put("cart_product_unit", this.product_unit);
            // org.json rejects NaN and infinite doubles with a JSONException, so a product_weight
            // of NaN would leave this key and every later one out.
            jsonObj.put("cart_product_weight", this.product_weight);
            jsonObj.put("cart_product_base_price", this.product_base_price);
            jsonObj.put("cart_product_sale_price", this.product_sale_price);
            jsonObj.put("cart_product_dropship_price", this.product_dropship_price);
            jsonObj.put("cart_product_expired_timestamp", this.product_expired_timestamp);
            jsonObj.put("cart_amount", this.amount);
            jsonObj.put("cart_weight", this.weight);
            jsonObj.put("cart_base_value", this.base_value);
            jsonObj.put("cart_sale_value", this.sale_value);
            jsonObj.put("cart_discount_type", this.discount_type);
            jsonObj.put("cart_discount_value", this.discount_value);
            jsonObj.put("cart_discount_price", this.discount_price);
            jsonObj.put("cart_base_total", this.base_total);
            jsonObj.put("cart_sale_total", this.sale_total);
            jsonObj.put("cart_dropship_total", this.dropship_total);
            jsonObj.put("cart_profit", this.profit);
            jsonObj.put("cart_day", this.day);
            jsonObj.put("cart_month", this.month);
            jsonObj.put("cart_year", this.year);
            jsonObj.put("cart_date", this.date);
            // timestamp is written as an int; day, month, year and date above are written as their
            // stored strings, not recomputed from it.
            jsonObj.put("cart_timestamp", this.timestamp);
            jsonObj.put("cart_note", this.note);
            jsonObj.put("cart_latitude", this.latitude);
            jsonObj.put("cart_longitude", this.longitude);
            jsonObj.put("cart_status", this.status);
            jsonObj.put("cart_manual_edit", this.manual_edit);
        } catch (JSONException e) {
            // Do nothing
        }

        return jsonObj;

    }

    /**
     * Builds a fresh JSON object on each call and returns its compact string form, which
     * Cart(String) accepts back.
     */
    public String getString() {
        return this.toJSON().toString();
    }
    
}
