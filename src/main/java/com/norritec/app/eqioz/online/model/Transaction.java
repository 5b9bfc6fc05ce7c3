/*
 * Holds one transaction as flat text, whole-number and decimal fields, and moves it to and from a
 * JSON object whose keys are the field names prefixed with "transaction_". Fields first get
 * defaults from the instance initializer. The no-argument constructor then issues fresh
 * identifiers and stamps the current time through TimeFunc. The string constructor instead
 * overwrites a field only when its key can be read. toJSON writes the stored fields back under the
 * same key names, and getString serializes that object. Most accessors copy one field; a few
 * derive flags or fall back between coordinate fields.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here synchronizes, and every setter writes its field directly, so an instance shared
 * between threads needs locking by its callers.
 */
public class Transaction {

    /**
     * Text fields, including coordinates, flags and date parts. Coordinates are compared as
     * strings by the location getters, so a latitude of "0" and a longitude of "0.0" count as
     * different values and make a location read as available.
     */
    private String id, account_uxid, user_uxid, parent_uxid, parent_code,
            type, step, uxid, code, number, draft_name, warehouse_name,
            worker_type, worker_uxid, worker_realname, order_code, order_number,
            order_latitude, order_longitude, delivery_status,
            sales_uxid, sales_realname,
            customer_uxid, customer_realname, customer_code, customer_phone,
            customer_company, customer_email, customer_address1, customer_address2,
            customer_address3, customer_address4, customer_address5,
            supplier_uxid, supplier_realname, supplier_code, supplier_phone,
            supplier_company, supplier_email, supplier_address1, supplier_address2,
            supplier_address3, supplier_address4, supplier_address5,
            shipping_realname, shipping_code, shipping_phone, shipping_company,
            shipping_email, shipping_address1, shipping_address2, shipping_address3,
            shipping_address4, shipping_address5, shipping_map_latitude,
            shipping_map_longitude, shipping_map_address,
            shipping_location_id, shipping_location_province, shipping_location_city,
            shipping_detail, shipping_note, shipping_dropship,
            discount_type, app_fee_type, sales_fee_type,
            payment_type, payment_status, payment_cashbox_name,
            terms, note, letter1, letter2,
            latitude, longitude, status, date_fixed,
            day, month, year, date;

    /**
     * Whole-number fields, read with getInt and written as ints. The no-argument constructor fills
     * timestamp from TimeFunc.getTimestamp, and setTimestamp feeds it to TimeFunc's day, month,
     * year and date helpers; the other timestamps are stored as given.
     */
    private int order_timestamp, delivery_schedule_timestamp, delivery_process_timestamp,
            delivery_complete_timestamp, timestamp, payment_limit_day, payment_expired_timestamp,
            comment_order_count, comment_confirm_count, comment_finish_count;

    /**
     * Amounts, rates and weights held as double. None of them is recomputed in this class, so
     * totals stay whatever the caller or the JSON set, and changing value or tax_percent leaves
     * tax_value and total untouched.
     */
    private double shipping_cost, weight, value, tax_percent, tax_value,
            discount_value, discount_price,
            app_fee_value, app_fee_total,
            sales_fee_value, sales_fee_total,
            total, dropship_total, profit, cash_pay, cash_change,
            payment_pending, payment_return;

    // Defaults, applied before either constructor runs
    {

        // Empty strings rather than null let the equals calls in the getters and the puts in
        // toJSON work on a fresh record. A null later placed in a String field would be dropped by
        // toJSON, because JSONObject.put removes the key when given null.
        id = "";
        account_uxid = "";
        user_uxid = "";
        parent_uxid = "";
        parent_code = "";
        type = "";
        step = "";
        uxid = "";
        code = "";
        number = "";
        draft_name = "";
        warehouse_name = "";
        worker_type = "";
        worker_uxid = "";
        worker_realname = "";
        order_code = "";
        order_number = "";
        order_timestamp = 0;
        // Order latitude and longitude both start as "0". Because they are equal,
        // getOrderLocationAvailable reports false until at least one of them is changed to a
        // different string.
        order_latitude = "0";
        order_longitude = "0";
        delivery_schedule_timestamp = 0;
        delivery_process_timestamp = 0;
        delivery_complete_timestamp = 0;
        // Delivery starts as "PENDING"; nothing in this class moves it to another state, so
        // callers or incoming JSON must set later states.
        delivery_status = "PENDING";
        sales_uxid = "";
        sales_realname = "";
        customer_uxid = "";
        customer_realname = "";
        customer_code = "";
        customer_phone = "";
        customer_company = "";
        customer_email = "";
        customer_address1 = "";
        customer_address2 = "";
        customer_address3 = "";
        customer_address4 = "";
        customer_address5 = "";
        supplier_uxid = "";
        supplier_realname = "";
        supplier_code = "";
        supplier_phone = "";
        supplier_company = "";
        supplier_email = "";
        supplier_address1 = "";
        supplier_address2 = "";
        supplier_address3 = "";
        supplier_address4 = "";
        supplier_address5 = "";
        shipping_realname = "";
        shipping_code = "";
        shipping_phone = "";
        shipping_company = "";
        shipping_email = "";
        shipping_address1 = "";
        shipping_address2 = "";
        shipping_address3 = "";
        shipping_address4 = "";
        shipping_address5 = "";
        // Equal map defaults make getShippingMapLatitude and getShippingMapLongitude fall back to
        // the transaction latitude and longitude instead of returning these fields.
        shipping_map_latitude = "0";
        shipping_map_longitude = "0";
        shipping_map_address = "";
        shipping_location_id = "";
        shipping_location_province = "";
        shipping_location_city = "";
        // The dropship flag is kept as the string "0" or "1"; getShippingDropshipStatus treats
        // only "1" as true.
        shipping_dropship = "0";
        // Fixed default label for the shipping line. The string constructor replaces it only when
        // the JSON has a readable transaction_shipping_detail key.
        shipping_detail = "Biaya Pengiriman";
        shipping_note = "";
        shipping_cost = 0.000;
        weight = 0.000;
        value = 0.000;
        tax_percent = 0.000;
        tax_value = 0.000;
        // Discount, app fee and sales fee types all default to "PERCENT". This class stores the
        // type but never applies it to any amount.
        discount_type = "PERCENT";
        discount_value = 0.000;
        discount_price = 0.000;
        app_fee_type = "PERCENT";
        app_fee_value = 0.000;
        app_fee_total = 0.000;
        sales_fee_type = "PERCENT";
        sales_fee_value = 0.000;
        sales_fee_total = 0.000;
        total = 0.000;
        dropship_total = 0.000;
        profit = 0.000;
        cash_pay = 0.000;
        cash_change = 0.000;
        // Date parts start empty and the timestamp at zero. The no-argument constructor fills
        // them, while the string constructor leaves them this way unless the JSON supplies them.
        day = "";
        month = "";
        year = "";
        date = "";
        timestamp = 0;
        payment_type = "CASH";
        // Payment starts with no limit day and a zero expiry. No code here derives
        // payment_expired_timestamp from payment_limit_day, so both must be set when either
        // changes.
        payment_limit_day = 0;
        payment_expired_timestamp = 0;
        payment_pending = 0.000;
        payment_return = 0.000;
        payment_status = "UNPAID";
        payment_cashbox_name = "KAS";
        terms = "";
        note = "";
        letter1 = "";
        letter2 = "";
        // Transaction coordinates also start equal at "0". A fresh record therefore reports
        // getLocationAvailable as false, and both shipping map getters return "0" through their
        // fallback.
        latitude = "0";
        longitude = "0";
        // A record starts with status "TEMP" and date_fixed "0"; both are plain text that only
        // setters or incoming JSON change.
        status = "TEMP";
        date_fixed = "0";
        comment_order_count = 0;
        comment_confirm_count = 0;
        comment_finish_count = 0;
    }

    /**
     * Builds a new record with fresh identifiers and the current time, on top of the initializer
     * defaults.
     */
    public Transaction() {

        // The prefixes passed are "TRS" for the uxid and "INV" for the code; the number call
        // passes no prefix. The resulting formats come from TimeFunc.
        uxid = TimeFunc.generateUxid("TRS");
        code = TimeFunc.generateCode("INV");
        number = TimeFunc.generateNumber("");

        // The clock is read once, and that one value feeds all four date helpers. So day, month,
        // year and date describe a single instant even if the clock crosses midnight between
        // calls. This repeats the work setTimestamp does.
        timestamp = TimeFunc.getTimestamp();
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
        date = TimeFunc.getDate(timestamp);
    }

    /**
     * Rebuilds a record from JSON text. Any key that is absent or cannot be read keeps its
     * initializer default.
     */
    public Transaction(String jsonString) {

        JSONObject jsonObj;

        // If the text does not parse as a JSON object, the constructor returns at once and only
        // defaults remain. Unlike the no-argument constructor, uxid, code and number then stay
        // empty and timestamp stays 0, so callers can only tell a parse failure from an empty
        // object by checking those fields.
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            return;
        }

        // Every key has its own try block, so a missing or unreadable key skips just that field.
        // With one shared block, the first failure would leave every later field at its default.
        // For example, JSON holding only transaction_code and transaction_total sets those two
        // fields and nothing else.
        try {
            this.id = jsonObj.getString("transaction_id");
        } catch (JSONException e) {
        }
        try {
            this.account_uxid = jsonObj.getString("transaction_account_uxid");
        } catch (JSONException e) {
        }
        try {
            this.user_uxid = jsonObj.getString("transaction_user_uxid");
        } catch (JSONException e) {
        }
        try {
            this.parent_uxid = jsonObj.getString("transaction_parent_uxid");
        } catch (JSONException e) {
        }
        try {
            this.parent_code = jsonObj.getString("transaction_parent_code");
        } catch (JSONException e) {
        }
        try {
            this.type = jsonObj.getString("transaction_type");
        } catch (JSONException e) {
        }
        try {
            this.step = jsonObj.getString("transaction_step");
        } catch (JSONException e) {
        }
        try {
            // When transaction_uxid is missing, uxid stays empty, because this constructor never
            // calls TimeFunc.generateUxid.
            this.uxid = jsonObj.getString("transaction_uxid");
        } catch (JSONException e) {
        }
        try {
            this.code = jsonObj.getString("transaction_code");
        } catch (JSONException e) {
        }
        try {
            this.number = jsonObj.getString("transaction_number");
        } catch (JSONException e) {
        }
        try {
            this.draft_name = jsonObj.getString("transaction_draft_name");
        } catch (JSONException e) {
        }
        try {
            this.warehouse_name = jsonObj.getString("transaction_warehouse_name");
        } catch (JSONException e) {
        }
        try {
            this.worker_type = jsonObj.getString("transaction_worker_type");
        } catch (JSONException e) {
        }
        try {
            this.worker_uxid = jsonObj.getString("transaction_worker_uxid");
        } catch (JSONException e) {
        }
        try {
            this.worker_realname = jsonObj.getString("transaction_worker_realname");
        } catch (JSONException e) {
        }
        try {
            this.order_code = jsonObj.getString("transaction_order_code");
        } catch (JSONException e) {
        }
        try {
            this.order_number = jsonObj.getString("transaction_order_number");
        } catch (JSONException e) {
        }
        try {
            // Whole numbers are read with getInt; the field keeps 0 when its key is missing.
            this.order_timestamp = jsonObj.getInt("transaction_order_timestamp");
        } catch (JSONException e) {
        }
        try {
            this.order_latitude = jsonObj.getString("transaction_order_latitude");
        } catch (JSONException e) {
        }
        try {
            this.order_longitude = jsonObj.getString("transaction_order_longitude");
        } catch (JSONException e) {
        }
        try {
            this.delivery_schedule_timestamp = jsonObj.getInt("transaction_delivery_schedule_timestamp");
        } catch (JSONException e) {
        }
        try {
            this.delivery_process_timestamp = jsonObj.getInt("transaction_delivery_process_timestamp");
        } catch (JSONException e) {
        }
        try {
            this.delivery_complete_timestamp = jsonObj.getInt("transaction_delivery_complete_timestamp");
        } catch (JSONException e) {
        }
        try {
            // When this key is missing, delivery_status stays "PENDING" rather than empty.
            this.delivery_status = jsonObj.getString("transaction_delivery_status");
        } catch (JSONException e) {
        }
        try {
            this.sales_uxid = jsonObj.getString("transaction_sales_uxid");
        } catch (JSONException e) {
        }
        try {
            this.sales_realname = jsonObj.getString("transaction_sales_realname");
        } catch (JSONException e) {
        }
        try {
            this.customer_uxid = jsonObj.getString("transaction_customer_uxid");
        } catch (JSONException e) {
        }
        try {
            this.customer_realname = jsonObj.getString("transaction_customer_realname");
        } catch (JSONException e) {
        }
        try {
            this.customer_code = jsonObj.getString("transaction_customer_code");
        } catch (JSONException e) {
        }
        try {
            this.customer_phone = jsonObj.getString("transaction_customer_phone");
        } catch (JSONException e) {
        }
        try {
            this.customer_company = jsonObj.getString("transaction_customer_company");
        } catch (JSONException e) {
        }
        try {
            this.customer_email = jsonObj.getString("transaction_customer_email");
        } catch (JSONException e) {
        }
        try {
            this.customer_address1 = jsonObj.getString("transaction_customer_address1");
        } catch (JSONException e) {
        }
        try {
            this.customer_address2 = jsonObj.getString("transaction_customer_address2");
        } catch (JSONException e) {
        }
        try {
            this.customer_address3 = jsonObj.getString("transaction_customer_address3");
        } catch (JSONException e) {
        }
        try {
            this.customer_address4 = jsonObj.getString("transaction_customer_address4");
        } catch (JSONException e) {
        }
        try {
            this.customer_address5 = jsonObj.getString("transaction_customer_address5");
        } catch (JSONException e) {
        }
        try {
            this.supplier_uxid = jsonObj.getString("transaction_supplier_uxid");
        } catch (JSONException e) {
        }
        try {
            this.supplier_realname = jsonObj.getString("transaction_supplier_realname");
        } catch (JSONException e) {
        }
        try {
            this.supplier_code = jsonObj.getString("transaction_supplier_code");
        } catch (JSONException e) {
        }
        try {
            this.supplier_phone = jsonObj.getString("transaction_supplier_phone");
        } catch (JSONException e) {
        }
        try {
            this.supplier_company = jsonObj.getString("transaction_supplier_company");
        } catch (JSONException e) {
        }
        try {
            this.supplier_email = jsonObj.getString("transaction_supplier_email");
        } catch (JSONException e) {
        }
        try {
            this.supplier_address1 = jsonObj.getString("transaction_supplier_address1");
        } catch (JSONException e) {
        }
        try {
            this.supplier_address2 = jsonObj.getString("transaction_supplier_address2");
        } catch (JSONException e) {
        }
        try {
            this.supplier_address3 = jsonObj.getString("transaction_supplier_address3");
        } catch (JSONException e) {
        }
        try {
            this.supplier_address4 = jsonObj.getString("transaction_supplier_address4");
        } catch (JSONException e) {
        }
        try {
            this.supplier_address5 = jsonObj.getString("transaction_supplier_address5");
        } catch (JSONException e) {
        }
        try {
            this.shipping_realname = jsonObj.getString("transaction_shipping_realname");
        } catch (JSONException e) {
        }
        try {
            this.shipping_code = jsonObj.getString("transaction_shipping_code");
        } catch (JSONException e) {
        }
        try {
            this.shipping_phone = jsonObj.getString("transaction_shipping_phone");
        } catch (JSONException e) {
        }
        try {
            this.shipping_company = jsonObj.getString("transaction_shipping_company");
        } catch (JSONException e) {
        }
        try {
            this.shipping_email = jsonObj.getString("transaction_shipping_email");
        } catch (JSONException e) {
        }
        try {
            this.shipping_address1 = jsonObj.getString("transaction_shipping_address1");
        } catch (JSONException e) {
        }
        try {
            this.shipping_address2 = jsonObj.getString("transaction_shipping_address2");
        } catch (JSONException e) {
        }
        try {
            this.shipping_address3 = jsonObj.getString("transaction_shipping_address3");
        } catch (JSONException e) {
        }
        try {
            this.shipping_address4 = jsonObj.getString("transaction_shipping_address4");
        } catch (JSONException e) {
        }
        try {
            this.shipping_address5 = jsonObj.getString("transaction_shipping_address5");
        } catch (JSONException e) {
        }
        try {
            this.shipping_map_latitude = jsonObj.getString("transaction_shipping_map_latitude");
        } catch (JSONException e) {
        }
        try {
            this.shipping_map_longitude = jsonObj.getString("transaction_shipping_map_longitude");
        } catch (JSONException e) {
        }
        try {
            this.shipping_map_address = jsonObj.getString("transaction_shipping_map_address");
        } catch (JSONException e) {
        }
        try {
            this.shipping_location_id = jsonObj.getString("transaction_shipping_location_id");
        } catch (JSONException e) {
        }
        try {
            this.shipping_location_province = jsonObj.getString("transaction_shipping_location_province");
        } catch (JSONException e) {
        }
        try {
            this.shipping_location_city = jsonObj.getString("transaction_shipping_location_city");
        } catch (JSONException e) {
        }
        try {
            // The dropship flag is stored exactly as read, so any text other than "1" later reads
            // as false from getShippingDropshipStatus.
            this.shipping_dropship = jsonObj.getString("transaction_shipping_dropship");
        } catch (JSONException e) {
        }
        try {
            // Overrides the default shipping label only when the key is present and readable.
            this.shipping_detail = jsonObj.getString("transaction_shipping_detail");
        } catch (JSONException e) {
        }
        try {
            this.shipping_note = jsonObj.getString("transaction_shipping_note");
        } catch (JSONException e) {
        }
        try {
            // Amounts are read with getDouble, and missing keys keep 0.0. As a result, a partial
            // JSON object can leave a total that no longer matches its parts.
            this.shipping_cost = jsonObj.getDouble("transaction_shipping_cost");
        } catch (JSONException e) {
        }
        try {
            this.weight = jsonObj.getDouble("transaction_weight");
        } catch (JSONException e) {
        }
        try {
            this.value = jsonObj.getDouble("transaction_value");
        } catch (JSONException e) {
        }
        try {
            this.tax_percent = jsonObj.getDouble("transaction_tax_percent");
        } catch (JSONException e) {
        }
        try {
            this.tax_value = jsonObj.getDouble("transaction_tax_value");
        } catch (JSONException e) {
        }
        try {
            this.discount_type = jsonObj.getString("transaction_discount_type");
        } catch (JSONException e) {
        }
        try {
            this.discount_value = jsonObj.getDouble("transaction_discount_value");
        } catch (JSONException e) {
        }
        try {
            this.discount_price = jsonObj.getDouble("transaction_discount_price");
        } catch (JSONException e) {
        }
        try {
            this.app_fee_type = jsonObj.getString("transaction_app_fee_type");
        } catch (JSONException e) {
        }
        try {
            this.app_fee_value = jsonObj.getDouble("transaction_app_fee_value");
        } catch (JSONException e) {
        }
        try {
            this.app_fee_total = jsonObj.getDouble("transaction_app_fee_total");
        } catch (JSONException e) {
        }
        try {
            this.sales_fee_type = jsonObj.getString("transaction_sales_fee_type");
        } catch (JSONException e) {
        }
        try {
            this.sales_fee_value = jsonObj.getDouble("transaction_sales_fee_value");
        } catch (JSONException e) {
        }
        try {
            this.sales_fee_total = jsonObj.getDouble("transaction_sales_fee_total");
        } catch (JSONException e) {
        }
        try {
            this.total = jsonObj.getDouble("transaction_total");
        } catch (JSONException e) {
        }
        try {
            this.dropship_total = jsonObj.getDouble("transaction_dropship_total");
        } catch (JSONException e) {
        }
        try {
            this.profit = jsonObj.getDouble("transaction_profit");
        } catch (JSONException e) {
        }
        try {
            this.cash_pay = jsonObj.getDouble("transaction_cash_pay");
        } catch (JSONException e) {
        }
        try {
            this.cash_change = jsonObj.getDouble("transaction_cash_change");
        } catch (JSONException e) {
        }
        try {
            // The day, month, year and date strings are read as separate keys, not derived from
            // the timestamp, so they keep whatever the JSON holds.
            this.day = jsonObj.getString("transaction_day");
        } catch (JSONException e) {
        }
        try {
            this.month = jsonObj.getString("transaction_month");
        } catch (JSONException e) {
        }
        try {
            this.year = jsonObj.getString("transaction_year");
        } catch (JSONException e) {
        }
        try {
            this.date = jsonObj.getString("transaction_date");
        } catch (JSONException e) {
        }
        try {
            // The timestamp is assigned directly rather than through setTimestamp. The date parts
            // read above are therefore not rebuilt and may disagree with it.
            this.timestamp = jsonObj.getInt("transaction_timestamp");
        } catch (JSONException e) {
        }
        try {
            this.payment_type = jsonObj.getString("transaction_payment_type");
        } catch (JSONException e) {
        }
        try {
            this.payment_limit_day = jsonObj.getInt("transaction_payment_limit_day");
        } catch (JSONException e) {
        }
        try {
            this.payment_expired_timestamp = jsonObj.getInt("transaction_payment_expired_timestamp");
        } catch (JSONException e) {
        }
        try {
            this.payment_pending = jsonObj.getDouble("transaction_payment_pending");
        } catch (JSONException e) {
        }
        try {
            this.payment_return = jsonObj.getDouble("transaction_payment_return");
        } catch (JSONException e) {
        }
        try {
            // When their keys are missing, payment_status stays "UNPAID" and payment_cashbox_name
            // stays "KAS".
            this.payment_status = jsonObj.getString("transaction_payment_status");
        } catch (JSONException e) {
        }
        try {
            this.payment_cashbox_name = jsonObj.getString("transaction_payment_cashbox_name");
        } catch (JSONException e) {
        }
        try {
            this.terms = jsonObj.getString("transaction_terms");
        } catch (JSONException e) {
        }
        try {
            this.letter1 = jsonObj.getString("transaction_letter1");
        } catch (JSONException e) {
        }
        try {
            this.letter2 = jsonObj.getString("transaction_letter2");
        } catch (JSONException e) {
        }
        try {
            this.note = jsonObj.getString("transaction_note");
        } catch (JSONException e) {
        }
        try {
            this.latitude = jsonObj.getString("transaction_latitude");
        } catch (JSONException e) {
        }
        try {
            this.longitude = jsonObj.getString("transaction_longitude");
        } catch (JSONException e) {
        }
        try {
            // A missing status leaves "TEMP", so an incomplete record still reads as temporary.
            this.status = jsonObj.getString("transaction_status");
        } catch (JSONException e) {
        }
        try {
            this.date_fixed = jsonObj.getString("transaction_date_fixed");
        } catch (JSONException e) {
        }
        try {
            // Comment counts fall back to 0 when their keys are missing.
            this.comment_order_count = jsonObj.getInt("transaction_comment_order_count");
        } catch (JSONException e) {
        }
        try {
            this.comment_confirm_count = jsonObj.getInt("transaction_comment_confirm_count");
        } catch (JSONException e) {
        }
        try {
            this.comment_finish_count = jsonObj.getInt("transaction_comment_finish_count");
        } catch (JSONException e) {
        }

    }

    /**
     * id comes only from this setter or from transaction_id in JSON; neither constructor generates
     * it, unlike uxid.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public String getAccountUxid() {
        return this.account_uxid;
    }

    public void setUserUxid(String user_uxid) {
        this.user_uxid = user_uxid;
    }

    public String getUserUxid() {
        return this.user_uxid;
    }

    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }

    public String getParentUxid() {
        return this.parent_uxid;
    }

    public void setParentCode(String parent_code) {
        this.parent_code = parent_code;
    }

    public String getParentCode() {
        return this.parent_code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStep() {
        return this.step;
    }

    /**
     * Replaces the uxid generated by the no-argument constructor; nothing here checks its format
     * or uniqueness.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getUxid() {
        return this.uxid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }

    public void setDraftName(String draft_name) {
        this.draft_name = draft_name;
    }

    public String getDraftName() {
        return this.draft_name;
    }

    public void setWarehouseName(String warehouse_name) {
        this.warehouse_name = warehouse_name;
    }

    public String getWarehouseName() {
        return this.warehouse_name;
    }

    public void setWorkerType(String worker_type) {
        this.worker_type = worker_type;
    }

    public String getWorkerType() {
        return this.worker_type;
    }

    public void setWorkerUxid(String worker_uxid) {
        this.worker_uxid = worker_uxid;
    }

    public String getWorkerUxid() {
        return this.worker_uxid;
    }

    public void setWorkerRealname(String worker_realname) {
        this.worker_realname = worker_realname;
    }

    public String getWorkerRealname() {
        return this.worker_realname;
    }

    public void setOrderCode(String order_code) {
        this.order_code = order_code;
    }

    public String getOrderCode() {
        return this.order_code;
    }

    public void setOrderNumber(String order_number) {
        this.order_number = order_number;
    }

    public String getOrderNumber() {
        return this.order_number;
    }

    /**
     * Unlike setTimestamp, this stores the value alone and derives no date parts.
     */
    public void setOrderTimestamp(int order_timestamp) {
        this.order_timestamp = order_timestamp;
    }

    public int getOrderTimestamp() {
        return this.order_timestamp;
    }

    /**
     * Stored as text and compared with order_longitude by getOrderLocationAvailable; neither value
     * is parsed or range-checked.
     */
    public void setOrderLatitude(String order_latitude) {
        this.order_latitude = order_latitude;
    }

    public String getOrderLatitude() {
        return this.order_latitude;
    }

    public void setOrderLongitude(String order_longitude) {
        this.order_longitude = order_longitude;
    }

    public String getOrderLongitude() {
        return this.order_longitude;
    }

    /**
     * Reports true when the order longitude and latitude strings differ. With the defaults "0" and
     * "0" it is false, and with "-6.2" and "106.8" it is true. A point whose two values are
     * written identically, such as "5" and "5", also reads as unavailable. order_longitude must be
     * non-null, since equals is called on it.
     */
    public boolean getOrderLocationAvailable() {
        boolean available = false;
        if (!order_longitude.equals(order_latitude))
            available = true;
        return available;
    }

    /**
     * The schedule, process and complete timestamps are stored independently; no ordering between
     * them is checked here.
     */
    public void setDeliveryScheduleTimestamp(int delivery_schedule_timestamp) {
        this.delivery_schedule_timestamp = delivery_schedule_timestamp;
    }

    public int getDeliveryScheduleTimestamp() {
        return this.delivery_schedule_timestamp;
    }

    public void setDeliveryProcessTimestamp(int delivery_process_timestamp) {
        this.delivery_process_timestamp = delivery_process_timestamp;
    }

    public int getDeliveryProcessTimestamp() {
        return this.delivery_process_timestamp;
    }

    public void setDeliveryCompleteTimestamp(int delivery_complete_timestamp) {
        this.delivery_complete_timestamp = delivery_complete_timestamp;
    }

    public int getDeliveryCompleteTimestamp() {
        return this.delivery_complete_timestamp;
    }

    /**
     * Free text: nothing limits it to a set of states, and the delivery timestamps are not
     * touched.
     */
    public void setDeliveryStatus(String delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getDeliveryStatus() {
        return this.delivery_status;
    }

    public void setSalesUxid(String sales_uxid) {
        this.sales_uxid = sales_uxid;
    }

    public String getSalesUxid() {
        return this.sales_uxid;
    }

    public void setSalesRealname(String sales_realname) {
        this.sales_realname = sales_realname;
    }

    public String getSalesRealname() {
        return this.sales_realname;
    }

    /**
     * Customer fields are independent values; setting the uxid does not refresh the name, code,
     * contact or address fields.
     */
    public void setCustomerUxid(String customer_uxid) {
        this.customer_uxid = customer_uxid;
    }

    public String getCustomerUxid() {
        return this.customer_uxid;
    }

    public void setCustomerRealname(String customer_realname) {
        this.customer_realname = customer_realname;
    }

    public String getCustomerRealname() {
        return this.customer_realname;
    }

    public void setCustomerCode(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getCustomerCode() {
        return this.customer_code;
    }

    public void setCustomerPhone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomerPhone() {
        return this.customer_phone;
    }

    public void setCustomerCompany(String customer_company) {
        this.customer_company = customer_company;
    }

    public String getCustomerCompany() {
        return this.customer_company;
    }

    public void setCustomerEmail(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomerEmail() {
        return this.customer_email;
    }

    /**
     * The five address lines are separate strings with no joined form here. Empty lines stay ""
     * and are still written to JSON.
     */
    public void setCustomerAddress1(String customer_address1) {
        this.customer_address1 = customer_address1;
    }

    public String getCustomerAddress1() {
        return this.customer_address1;
    }

    public void setCustomerAddress2(String customer_address2) {
        this.customer_address2 = customer_address2;
    }

    public String getCustomerAddress2() {
        return this.customer_address2;
    }

    public void setCustomerAddress3(String customer_address3) {
        this.customer_address3 = customer_address3;
    }

    public String getCustomerAddress3() {
        return this.customer_address3;
    }

    public void setCustomerAddress4(String customer_address4) {
        this.customer_address4 = customer_address4;
    }

    public String getCustomerAddress4() {
        return this.customer_address4;
    }

    public void setCustomerAddress5(String customer_address5) {
        this.customer_address5 = customer_address5;
    }

    public String getCustomerAddress5() {
        return this.customer_address5;
    }

    /**
     * Supplier fields, like the customer ones, are set one by one; setting the uxid refreshes no
     * other supplier field.
     */
    public void setSupplierUxid(String supplier_uxid) {
        this.supplier_uxid = supplier_uxid;
    }

    public String getSupplierUxid() {
        return this.supplier_uxid;
    }

    public void setSupplierRealname(String supplier_realname) {
        this.supplier_realname = supplier_realname;
    }

    public String getSupplierRealname() {
        return this.supplier_realname;
    }

    public void setSupplierCode(String supplier_code) {
        this.supplier_code = supplier_code;
    }

    public String getSupplierCode() {
        return this.supplier_code;
    }

    public void setSupplierPhone(String supplier_phone) {
        this.supplier_phone = supplier_phone;
    }

    public String getSupplierPhone() {
        return this.supplier_phone;
    }

    public void setSupplierCompany(String supplier_company) {
        this.supplier_company = supplier_company;
    }

    public String getSupplierCompany() {
        return this.supplier_company;
    }

    public void setSupplierEmail(String supplier_email) {
        this.supplier_email = supplier_email;
    }

    public String getSupplierEmail() {
        return this.supplier_email;
    }

    public void setSupplierAddress1(String supplier_address1) {
        this.supplier_address1 = supplier_address1;
    }

    public String getSupplierAddress1() {
        return this.supplier_address1;
    }

    public void setSupplierAddress2(String supplier_address2) {
        this.supplier_address2 = supplier_address2;
    }

    public String getSupplierAddress2() {
        return this.supplier_address2;
    }

    public void setSupplierAddress3(String supplier_address3) {
        this.supplier_address3 = supplier_address3;
    }

    public String getSupplierAddress3() {
        return this.supplier_address3;
    }

    public void setSupplierAddress4(String supplier_address4) {
        this.supplier_address4 = supplier_address4;
    }

    public String getSupplierAddress4() {
        return this.supplier_address4;
    }

    public void setSupplierAddress5(String supplier_address5) {
        this.supplier_address5 = supplier_address5;
    }

    public String getSupplierAddress5() {
        return this.supplier_address5;
    }

    /**
     * Shipping contact fields are separate from the customer fields; nothing in this class copies
     * customer data into them.
     */
    public void setShippingRealname(String shipping_realname) {
        this.shipping_realname = shipping_realname;
    }

    public String getShippingRealname() {
        return this.shipping_realname;
    }

    public void setShippingCode(String shipping_code) {
        this.shipping_code = shipping_code;
    }

    public String getShippingCode() {
        return this.shipping_code;
    }

    public void setShippingPhone(String shipping_phone) {
        this.shipping_phone = shipping_phone;
    }

    public String getShippingPhone() {
        return this.shipping_phone;
    }

    public void setShippingCompany(String shipping_company) {
        this.shipping_company = shipping_company;
    }

    public String getShippingCompany() {
        return this.shipping_company;
    }

    public void setShippingEmail(String shipping_email) {
        this.shipping_email = shipping_email;
    }

    public String getShippingEmail() {
        return this.shipping_email;
    }

    public void setShippingAddress1(String shipping_address1) {
        this.shipping_address1 = shipping_address1;
    }

    public String getShippingAddress1() {
        return this.shipping_address1;
    }

    public void setShippingAddress2(String shipping_address2) {
        this.shipping_address2 = shipping_address2;
    }

    public String getShippingAddress2() {
        return this.shipping_address2;
    }

    public void setShippingAddress3(String shipping_address3) {
        this.shipping_address3 = shipping_address3;
    }

    public String getShippingAddress3() {
        return this.shipping_address3;
    }

    public void setShippingAddress4(String shipping_address4) {
        this.shipping_address4 = shipping_address4;
    }

    public String getShippingAddress4() {
        return this.shipping_address4;
    }

    public void setShippingAddress5(String shipping_address5) {
        this.shipping_address5 = shipping_address5;
    }

    public String getShippingAddress5() {
        return this.shipping_address5;
    }

    /**
     * Raw setter that stores any string; only "1" later makes getShippingDropshipStatus true.
     */
    public void setShippingDropship(String shipping_dropship) {
        this.shipping_dropship = shipping_dropship;
    }

    public String getShippingDropship() {
        return this.shipping_dropship;
    }

    /**
     * Exact match on "1": "0", "", "true" and "01" all give false. shipping_dropship must be
     * non-null, since equals is called on it.
     */
    public boolean getShippingDropshipStatus() {
        boolean dropshipStatus = false;
        if (shipping_dropship.equals("1")) {
            dropshipStatus = true;
        }
        return dropshipStatus;
    }

    /**
     * Writes only "1" or "0", so getShippingDropshipStatus then returns the same boolean that was
     * passed in.
     */
    public void setShippingDropshipStatus(boolean dropshipStatus) {
        if (dropshipStatus) {
            shipping_dropship = "1";
        } else {
            shipping_dropship = "0";
        }
    }

    /**
     * Stores the raw value, which getShippingMapLatitude may pass over in favour of latitude.
     */
    public void setShippingMapLatitude(String shipping_map_latitude) {
        this.shipping_map_latitude = shipping_map_latitude;
    }

    /**
     * Returns the map latitude only when it differs from the map longitude; otherwise it returns
     * the transaction latitude. With map "0"/"0" and a latitude of "-6.2", it returns "-6.2"; with
     * map "-6.3"/"106.7", it returns "-6.3". toJSON writes the raw field, not this result, so the
     * fallback is never serialized.
     */
    public String getShippingMapLatitude() {
        String slatitude = latitude;
        if (!shipping_map_latitude.equals(shipping_map_longitude)) {
            slatitude = shipping_map_latitude;
        }
        return slatitude;
    }

    public void setShippingMapLongitude(String shipping_map_longitude) {
        this.shipping_map_longitude = shipping_map_longitude;
    }

    /**
     * Uses the same string comparison as getShippingMapLatitude, so both getters return the map
     * pair or both return the transaction pair, never one from each.
     */
    public String getShippingMapLongitude() {
        String slongitude = longitude;
        if (!shipping_map_longitude.equals(shipping_map_latitude)) {
            slongitude = shipping_map_longitude;
        }
        return slongitude;
    }

    /**
     * The map address is not part of the coordinate fallback. It stays as set even when the map
     * getters return the transaction coordinates.
     */
    public void setShippingMapAddress(String shipping_map_address) {
        this.shipping_map_address = shipping_map_address;
    }

    public String getShippingMapAddress() {
        return this.shipping_map_address;
    }

    /**
     * Replaces the default shipping label; an empty string is stored as is.
     */
    public void setShippingDetail(String shipping_detail) {
        this.shipping_detail = shipping_detail;
    }

    /**
     * Location id, province and city are stored separately; setting the id does not fill in
     * province or city.
     */
    public void setShippingLocationId(String shipping_location_id) {
        this.shipping_location_id = shipping_location_id;
    }

    public String getShippingLocationId() {
        return this.shipping_location_id;
    }

    public void setShippingLocationProvince(String shipping_location_province) {
        this.shipping_location_province = shipping_location_province;
    }

    public String getShippingLocationProvince() {
        return this.shipping_location_province;
    }

    public void setShippingLocationCity(String shipping_location_city) {
        this.shipping_location_city = shipping_location_city;
    }

    public String getShippingLocationCity() {
        return this.shipping_location_city;
    }

    public String getShippingDetail() {
        return this.shipping_detail;
    }

    public void setShippingNote(String shipping_note) {
        this.shipping_note = shipping_note;
    }

    public String getShippingNote() {
        return this.shipping_note;
    }

    /**
     * Stored as given; total, dropship_total and profit are not recalculated.
     */
    public void setShippingCost(double shipping_cost) {
        this.shipping_cost = shipping_cost;
    }

    public double getShippingCost() {
        return this.shipping_cost;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    /**
     * The tax percent and tax value are independent fields. Setting a percent of 10 on a value of
     * 200 still leaves tax_value unchanged, so the caller must also call setTaxValue(20).
     */
    public void setTaxPercent(double tax_percent) {
        this.tax_percent = tax_percent;
    }

    public double getTaxPercent() {
        return this.tax_percent;
    }

    public void setTaxValue(double tax_value) {
        this.tax_value = tax_value;
    }

    public double getTaxValue() {
        return this.tax_value;
    }

    /**
     * Only a label: discount_value and discount_price are not converted between a percent and an
     * amount here.
     */
    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getDiscountType() {
        return this.discount_type;
    }

    public void setDiscountValue(double discount_value) {
        this.discount_value = discount_value;
    }

    public double getDiscountValue() {
        return this.discount_value;
    }

    public void setDiscountPrice(double discount_price) {
        this.discount_price = discount_price;
    }

    public double getDiscountPrice() {
        return this.discount_price;
    }

    /**
     * The app fee type, value and total are separate fields, so changing the type or value does
     * not update app_fee_total; the sales fee fields behave the same way.
     */
    public void setAppFeeType(String app_fee_type) {
        this.app_fee_type = app_fee_type;
    }

    public String getAppFeeType() {
        return this.app_fee_type;
    }

    public void setAppFeeValue(double app_fee_value) {
        this.app_fee_value = app_fee_value;
    }

    public double getAppFeeValue() {
        return this.app_fee_value;
    }

    public void setAppFeeTotal(double app_fee_total) {
        this.app_fee_total = app_fee_total;
    }

    public double getAppFeeTotal() {
        return this.app_fee_total;
    }

    public void setSalesFeeType(String sales_fee_type) {
        this.sales_fee_type = sales_fee_type;
    }

    public String getSalesFeeType() {
        return this.sales_fee_type;
    }

    public void setSalesFeeValue(double sales_fee_value) {
        this.sales_fee_value = sales_fee_value;
    }

    public double getSalesFeeValue() {
        return this.sales_fee_value;
    }

    public void setSalesFeeTotal(double sales_fee_total) {
        this.sales_fee_total = sales_fee_total;
    }

    public double getSalesFeeTotal() {
        return this.sales_fee_total;
    }

    /**
     * Total is stored as given, not derived from value, tax, discount, fees or shipping cost.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return this.total;
    }

    public void setDropshipTotal(double dropship_total) {
        this.dropship_total = dropship_total;
    }

    public double getDropshipTotal() {
        return this.dropship_total;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getProfit() {
        return this.profit;
    }

    /**
     * cash_change is not derived from cash_pay and total. For a total of 90 and a cash pay of 100,
     * the caller must store the change of 10 itself.
     */
    public void setCashPay(double cash_pay) {
        this.cash_pay = cash_pay;
    }

    public double getCashPay() {
        return this.cash_pay;
    }

    public void setCashChange(double cash_change) {
        this.cash_change = cash_change;
    }

    public double getCashChange() {
        return this.cash_change;
    }

    /**
     * Sets only the day text and leaves the timestamp and the other date parts as they are, so
     * they can fall out of step. A later setTimestamp overwrites this value.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return this.day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return this.month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return this.year;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Stores the timestamp and rebuilds day, month, year and date from it through TimeFunc. This
     * overwrites any values set earlier by the individual date setters.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;

        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
        this.date = TimeFunc.getDate(timestamp);
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setPaymentType(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPaymentType() {
        return this.payment_type;
    }

    /**
     * Stored alone; payment_expired_timestamp is not derived from it.
     */
    public void setPaymentLimitDay(int payment_limit_day) {
        this.payment_limit_day = payment_limit_day;
    }

    public int getPaymentLimitDay() {
        return this.payment_limit_day;
    }

    public void setPaymentExpiredTimestamp(int payment_expired_timestamp) {
        this.payment_expired_timestamp = payment_expired_timestamp;
    }

    public int getPaymentExpiredTimestamp() {
        return this.payment_expired_timestamp;
    }

    /**
     * Pending and returned amounts are stored independently of total and cash_pay, and
     * payment_status is not updated when they change.
     */
    public void setPaymentPending(double payment_pending) {
        this.payment_pending = payment_pending;
    }

    public double getPaymentPending() {
        return this.payment_pending;
    }

    public void setPaymentReturn(double payment_return) {
        this.payment_return = payment_return;
    }

    public double getPaymentReturn() {
        return this.payment_return;
    }

    /**
     * Free text; it does not follow payment_pending reaching zero or any other amount.
     */
    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getPaymentStatus() {
        return this.payment_status;
    }

    public void setPaymentCashboxName(String payment_cashbox_name) {
        this.payment_cashbox_name = payment_cashbox_name;
    }

    public String getPaymentCashboxName() {
        return this.payment_cashbox_name;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getTerms() {
        return this.terms;
    }

    public void setLetter1(String letter1) {
        this.letter1 = letter1;
    }

    public String getLetter1() {
        return this.letter1;
    }

    public void setLetter2(String letter2) {
        this.letter2 = letter2;
    }

    public String getLetter2() {
        return this.letter2;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Feeds getLocationAvailable, and serves as the fallback returned by getShippingMapLatitude
     * when the map coordinates are equal.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    /**
     * Applies the same string test as getOrderLocationAvailable to the transaction coordinates, so
     * the defaults "0" and "0" give false. longitude must be non-null.
     */
    public boolean getLocationAvailable() {
        boolean available = false;
        if (!longitude.equals(latitude))
            available = true;
        return available;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Stored as text with a default of "0"; it is not linked to date or timestamp.
     */
    public void setDateFixed(String date_fixed) {
        this.date_fixed = date_fixed;
    }

    public String getDateFixed() {
        return this.date_fixed;
    }

    /**
     * Comment counts are replaced as a whole and have no increment method. Callers must read, add
     * and set, and nothing rejects negative values.
     */
    public void setCommentOrderCount(int comment_order_count) {
        this.comment_order_count = comment_order_count;
    }

    public int getCommentOrderCount() {
        return this.comment_order_count;
    }

    public void setCommentConfirmCount(int comment_confirm_count) {
        this.comment_confirm_count = comment_confirm_count;
    }

    public int getCommentConfirmCount() {
        return this.comment_confirm_count;
    }

    public void setCommentFinishCount(int comment_finish_count) {
        this.comment_finish_count = comment_finish_count;
    }

    public int getCommentFinishCount() {
        return this.comment_finish_count;
    }

    /**
     * Builds a new JSONObject on each call from the stored fields, under the same key names the
     * string constructor reads. Changes to the returned object do not touch this record.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();

        // One try block wraps every put, so a JSONException from any put stops the rest, and the
        // object returns with only the keys added so far. org.json throws here for a non-finite
        // double, so a NaN total would drop that key and every key after it.
        try {
            // A null String field makes put remove the key instead of writing null. When the
            // object is read back, the string constructor then keeps that field's default.
            jsonObj.put("transaction_id", this.id);
            jsonObj.put("transaction_account_uxid", this.account_uxid);
            jsonObj.put("transaction_user_uxid", this.user_uxid);
            jsonObj.put("transaction_parent_uxid", this.parent_uxid);
            jsonObj.put("transaction_parent_code", this.parent_code);
            jsonObj.put("transaction_type", this.type);
            jsonObj.put("transaction_step", this.step);
            jsonObj.put("transaction_uxid", this.uxid);
            jsonObj.put("transaction_code", this.code);
            jsonObj.put("transaction_number", this.number);
            jsonObj.put("transaction_draft_name", this.draft_name);
            jsonObj.put("transaction_warehouse_name", this.warehouse_name);
            jsonObj.put("transaction_worker_type", this.worker_type);
            jsonObj.put("transaction_worker_uxid", this.worker_uxid);
            jsonObj.put("transaction_worker_realname", this.worker_realname);
            jsonObj.put("transaction_order_code", this.order_code);
            jsonObj.put("transaction_order_number", this.order_number);
            jsonObj.put("transaction_order_timestamp", this.order_timestamp);
            jsonObj.put("transaction_order_latitude", this.order_latitude);
            jsonObj.put("transaction_order_longitude", this.order_longitude);
            jsonObj.put("transaction_delivery_schedule_timestamp", this.delivery_schedule_timestamp);
            jsonObj.put("transaction_delivery_process_timestamp", this.delivery_process_timestamp);
            jsonObj.put("transaction_delivery_complete_timestamp", this.delivery_complete_timestamp);
            jsonObj.put("transaction_delivery_status", this.delivery_status);
            jsonObj.put("transaction_sales_uxid", this.sales_uxid);
            jsonObj.put("transaction_sales_realname", this.sales_realname);
            jsonObj.put("transaction_customer_uxid", this.customer_uxid);
            jsonObj.put("transaction_customer_realname", this.customer_realname);
            jsonObj.put("transaction_customer_code", this.customer_code);
            jsonObj.put("transaction_customer_phone", this.customer_phone);
            jsonObj.put("transaction_customer_company", this.customer_company);
            jsonObj.put("transaction_customer_email", this.customer_email);
            jsonObj.put("transaction_customer_address1", this.customer_address1);
            jsonObj.put("transaction_customer_address2", this.customer_address2);
            jsonObj.put("transaction_customer_address3", this.customer_address3);
            jsonObj.put("transaction_customer_address4", this.customer_address4);
            jsonObj.put("transaction_customer_address5", this.customer_address5);
            jsonObj.put("transaction_supplier_uxid", this.supplier_uxid);
            jsonObj.put("transaction_supplier_realname", this.supplier_realname);
            jsonObj.put("transaction_supplier_code", this.supplier_code);
            jsonObj.put("transaction_supplier_phone", this.supplier_phone);
            jsonObj.put("transaction_supplier_company", this.supplier_company);
            jsonObj.put("transaction_supplier_email", this.supplier_email);
            jsonObj.put("transaction_supplier_address1", this.supplier_address1);
            jsonObj.put("transaction_supplier_address2", this.supplier_address2);
            jsonObj.put("transaction_supplier_address3", this.supplier_address3);
            jsonObj.put("transaction_supplier_address4", this.supplier_address4);
            jsonObj.put("transaction_supplier_address5", this.supplier_address5);
            jsonObj.put("transaction_shipping_realname", this.shipping_realname);
            jsonObj.put("transaction_shipping_code", this.shipping_code);
            jsonObj.put("transaction_shipping_phone", this.shipping_phone);
            jsonObj.put("transaction_shipping_company", this.shipping_company);
            jsonObj.put("transaction_shipping_email", this.shipping_email);
            jsonObj.put("transaction_shipping_address1", this.shipping_address1);
            jsonObj.put("transaction_shipping_address2", this.shipping_address2);
            jsonObj.put("transaction_shipping_address3", this.shipping_address3);
            jsonObj.put("transaction_shipping_address4", this.shipping_address4);
            jsonObj.put("transaction_shipping_address5", this.shipping_address5);
            // The raw map coordinates are written here, not the fallback values their getters may
            // return.
            jsonObj.put("transaction_shipping_map_latitude", this.shipping_map_latitude);
            jsonObj.put("transaction_shipping_map_longitude", this.shipping_map_longitude);
            jsonObj.put("transaction_shipping_map_address", this.shipping_map_address);
            jsonObj.put("transaction_shipping_location_id", this.shipping_location_id);
            jsonObj.put("transaction_shipping_location_province", this.shipping_location_province);
            jsonObj.put("transaction_shipping_location_city", this.shipping_location_city);
            jsonObj.put("transaction_shipping_dropship", this.shipping_dropship);
            jsonObj.put("transaction_shipping_detail", this.shipping_detail);
            jsonObj.put("transaction_shipping_note", this.shipping_note);
            jsonObj.put("transaction_shipping_cost", this.shipping_cost);
            jsonObj.put("transaction_weight", this.weight);
            jsonObj.put("transaction_value", this.value);
            jsonObj.put("transaction_tax_percent", this.tax_percent);
            jsonObj.put("transaction_tax_value", this.tax_value);
            jsonObj.put("transaction_discount_type", this.discount_type);
            jsonObj.put("transaction_discount_value", this.discount_value);
            jsonObj.put("transaction_discount_price", this.discount_price);
            jsonObj.put("transaction_app_fee_type", this.app_fee_type);
            jsonObj.put("transaction_app_fee_value", this.app_fee_value);
            jsonObj.put("transaction_app_fee_total", this.app_fee_total);
            jsonObj.put("transaction_sales_fee_type", this.sales_fee_type);
            jsonObj.put("transaction_sales_fee_value", this.sales_fee_value);
            jsonObj.put("transaction_sales_fee_total", this.sales_fee_total);
            jsonObj.put("transaction_total", this.total);
            jsonObj.put("transaction_dropship_total", this.dropship_total);
            jsonObj.put("transaction_profit", this.profit);
            jsonObj.put("transaction_cash_pay", this.cash_pay);
            jsonObj.put("transaction_cash_change", this.cash_change);
            jsonObj.put("transaction_day", this.day);
            jsonObj.put("transaction_month", this.month);
            jsonObj.put("transaction_year", this.year);
            jsonObj.put("transaction_date", this.date);
            // The timestamp and its date parts are written as stored, even if setDay or similar
            // calls made them disagree.
            jsonObj.put("transaction_timestamp", this.timestamp);
            jsonObj.put("transaction_payment_type", this.payment_type);
            jsonObj.put("transaction_payment_limit_day", this.payment_limit_day);
            jsonObj.put("transaction_payment_expired_timestamp", this.payment_expired_timestamp);
            jsonObj.put("transaction_payment_pending", this.payment_pending);
            jsonObj.put("transaction_payment_return", this.payment_return);
            jsonObj.put("transaction_payment_status", this.payment_status);
            jsonObj.put("transaction_payment_cashbox_name", this.payment_cashbox_name);
            jsonObj.put("transaction_terms", this.terms);
            jsonObj.put("transaction_letter1", this.letter1);
            jsonObj.put("transaction_letter2", this.letter2);
            jsonObj.put("transaction_note", this.note);
            jsonObj.put("transaction_latitude", this.latitude);
            jsonObj.put("transaction_longitude", this.longitude);
            jsonObj.put("transaction_status", this.status);
            jsonObj.put("transaction_date_fixed", this.date_fixed);
            jsonObj.put("transaction_comment_order_count", this.comment_order_count);
            jsonObj.put("transaction_comment_confirm_count", this.comment_confirm_count);
            jsonObj.put("transaction_comment_finish_count", this.comment_finish_count);

        } catch (JSONException e) {
        }

        return jsonObj;
    }

    /**
     * Returns the compact JSON text of toJSON. Because toJSON and the string constructor use
     * matching key names, passing this text to the string constructor restores the written values;
     * fields whose null values toJSON dropped come back as their defaults.
     */
    public String getString() {
        return toJSON().toString();
    }

}
