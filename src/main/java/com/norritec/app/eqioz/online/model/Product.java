/*
 * Holds one product record, covering pricing, a sub-unit, stock counts, statistics, visibility and
 * a discount. It converts to and from a flat JSON object whose keys all start with "product_". A
 * fresh Product gets a generated uxid and timestamp. A parsed one takes every value from the JSON
 * and keeps the field default for any key that is absent or unreadable. toJSON writes the same
 * keys the String constructor reads, so getString() output can be parsed back into an equal set of
 * fields, provided every double is finite.
 */
package com.norritec.app.eqioz.online.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private String  id                  = "";
    private String  type                = "";
    private String  category_name       = "";
    /**
     * Latitude and longitude are kept and exchanged as strings, read with getString rather than
     * getDouble. No numeric check is applied to them.
     */
    private String  latitude            = "";
    private String  longitude           = "";

    private String  uxid                = "";
    private String  code                = "";
    private String  name                = "";
    private String  info                = "";
    private String  detail              = "";
    private String  image               = "";
    private String  unit                = "";
    /**
     * Prices, the sub-unit values, stock counts and the statistics are doubles that default to 0.
     * No setter checks their range or sign. The class never works out stock_amount from stock_in
     * and stock_out; each of the three is stored as given.
     */
    private double  base_price          = 0;
    private double  sale_price          = 0;
    private String  sub_uxid            = "";
    private String  sub_unit            = "";
    private double  sub_price           = 0;
    private double  sub_amount          = 0;
    private double  stock_in            = 0;
    private double  stock_out           = 0;
    private double  stock_amount        = 0;
    private double  value               = 0;
    private double  rating              = 0;
    private double  view                = 0;
    private double  sold                = 0;
    /**
     * The visibility flag is a string that defaults to "1". Parsed JSON without product_visible
     * therefore keeps "1", not "".
     */
    private String  visible             = "1";

    /**
     * The discount defaults to type "PERCENT" with value 0. A JSON object that omits these keys
     * keeps the same defaults.
     */
    private String  discount_type       = "PERCENT";
    private double  discount_value      = 0;

    private int     timestamp           = 0;

    /**
     * uxid comes from TimeFunc with the prefix "PRD", and timestamp is set at creation. Every
     * other field, id included, keeps its declared default.
     */
    public Product() {
        uxid        = TimeFunc.generateId("PRD");
        timestamp   = TimeFunc.getTimestamp();
    }

    /**
     * This constructor generates no uxid or timestamp. Both stay "" and 0 unless product_uxid and
     * product_timestamp are present in the JSON.
     */
    public Product(String json) {
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object ends construction here. Every field then holds its
            // declared default, so visible is "1", discount_type is "PERCENT" and uxid is empty.
            return;
        }

        // Each key has its own try block. One missing or mistyped value leaves only that field at
        // its default, and the remaining keys are still read.
        try {
            id = jsonObj.getString("product_id");
        } catch (JSONException e) {}
        try {
            type = jsonObj.getString("product_type");
        } catch (JSONException e) {}
        try {
            category_name = jsonObj.getString("product_category_name");
        } catch (JSONException e) {}
        try {
            latitude = jsonObj.getString("product_latitude");
        } catch (JSONException e) {}
        try {
            longitude = jsonObj.getString("product_longitude");
        } catch (JSONException e) {}

        try {
            uxid = jsonObj.getString("product_uxid");
        } catch (JSONException e) {}
        try {
            code = jsonObj.getString("product_code");
        } catch (JSONException e) {}
        try {
            name = jsonObj.getString("product_name");
        } catch (JSONException e) {}
        try {
            info = jsonObj.getString("product_info");
        } catch (JSONException e) {}
        try {
            detail = jsonObj.getString("product_detail");
        } catch (JSONException e) {}
        try {
            image = jsonObj.getString("product_image");
        } catch (JSONException e) {}
        try {
            unit = jsonObj.getString("product_unit");
        } catch (JSONException e) {}
        try {
            // Numeric fields are read with getDouble. A missing key or a value that cannot be read
            // as a number leaves that field at 0.
            base_price = jsonObj.getDouble("product_base_price");
        } catch (JSONException e) {}
        try {
            sale_price = jsonObj.getDouble("product_sale_price");
        } catch (JSONException e) {}
        try {
            sub_uxid = jsonObj.getString("product_sub_uxid");
        } catch (JSONException e) {}
        try {
            sub_unit = jsonObj.getString("product_sub_unit");
        } catch (JSONException e) {}
        try {
            sub_price = jsonObj.getDouble("product_sub_price");
        } catch (JSONException e) {}
        try {
            sub_amount = jsonObj.getDouble("product_sub_amount");
        } catch (JSONException e) {}
        try {
            stock_in = jsonObj.getDouble("product_stock_in");
        } catch (JSONException e) {}
        try {
            stock_out = jsonObj.getDouble("product_stock_out");
        } catch (JSONException e) {}
        try {
            stock_amount = jsonObj.getDouble("product_stock_amount");
        } catch (JSONException e) {}
        try {
            value = jsonObj.getDouble("product_value");
        } catch (JSONException e) {}
        try {
            rating = jsonObj.getDouble("product_rating");
        } catch (JSONException e) {}
        try {
            view = jsonObj.getDouble("product_view");
        } catch (JSONException e) {}
        try {
            sold = jsonObj.getDouble("product_sold");
        } catch (JSONException e) {}
        try {
            // visible is read as a string. Its "1" default survives only when the key is absent or
            // unreadable.
            visible = jsonObj.getString("product_visible");
        } catch (JSONException e) {}

        try {
            // The discount type and value are read independently. JSON carrying only
            // product_discount_value keeps the "PERCENT" type with the new value.
            discount_type = jsonObj.getString("product_discount_type");
        } catch (JSONException e) {}
        try {
            discount_value = jsonObj.getDouble("product_discount_value");
        } catch (JSONException e) {}

        // The timestamp is read as an int and stays 0 if the key is missing.
        try {
            timestamp = jsonObj.getInt("product_timestamp");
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
    public void setType(String type)
    {
        this.type = type;
    }
    public String getType()
    {
        return type;
    }
    public void setCategoryName(String categoryName)
    {
        this.category_name = categoryName;
    }
    public String getCategoryName()
    {
        return category_name;
    }
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }
    public String getLatitude()
    {
        return latitude;
    }
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    public String getLongitude()
    {
        return longitude;
    }

    public void setUxid(String uxid)
    {
        this.uxid = uxid;
    }
    public String getUxid()
    {
        return uxid;
    }
    public void setCode(String code)
    {
        this.code = code;
    }
    public String getCode()
    {
        return code;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    public void setInfo(String info)
    {
        this.info = info;
    }
    public String getInfo()
    {
        return info;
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
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    public String getUnit()
    {
        return unit;
    }
    public void setBasePrice(double basePrice)
    {
        this.base_price = basePrice;
    }
    public double getBasePrice()
    {
        return base_price;
    }
    public void setSalePrice(double salePrice)
    {
        this.sale_price = salePrice;
    }
    public double getSalePrice()
    {
        return sale_price;
    }

    public void setSubUxid(String subUxid)
    {
        this.sub_uxid = subUxid;
    }
    public String getSubUxid()
    {
        return sub_uxid;
    }
    public void setSubUnit(String subUnit)
    {
        this.sub_unit = subUnit;
    }
    public String getSubUnit()
    {
        return sub_unit;
    }
    public void setSubPrice(double subPrice)
    {
        this.sub_price = subPrice;
    }
    public double getSubPrice()
    {
        return sub_price;
    }
    public void setSubAmount(double subAmount)
    {
        this.sub_amount = subAmount;
    }
    public double getSubAmount()
    {
        return sub_amount;
    }

    public void setStockIn(double stockIn)
    {
        this.stock_in = stockIn;
    }
    public double getStockIn()
    {
        return stock_in;
    }
    public void setStockOut(double stockOut) {
        this.stock_out = stockOut;
    }
    public double getStockOut() { return stock_out; }
    public void setStockAmount(double stockAmount) {
        this.stock_amount = stockAmount;
    }
    public double getStockAmount() { return stock_amount; }

    public void setValue(double value) {
        this.value = value;
    }
    public double getValue() { return value; }
    public void setRating(double rating) {
        this.rating = rating;
    }
    public double getRating() { return rating; }
    public void setView(double view) {
        this.view = view;
    }
    public double getView() { return view; }
    public void setSold(double sold) {
        this.sold = sold;
    }
    public double getSold() { return sold; }
    public void setVisible(String visible) {
        this.visible = visible;
    }
    public String getVisible() { return visible; }

    public void setDiscountType(String discountType)
    {
        this.discount_type = discountType;
    }
    public String getDiscountType()
    {
        return discount_type;
    }
    public void setDiscountValue(double discountValue)
    {
        this.discount_value = discountValue;
    }
    public double getDiscountValue()
    {
        return discount_value;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    public int getTimestamp() { return timestamp; }

    /**
     * Keys are written in a fixed order. org.json rejects a NaN or infinite double with
     * JSONException, and the empty catch then returns the object as built so far. For example, if
     * sale_price is NaN, the result holds only the keys up to product_base_price.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("product_id", id);
            jsonObj.put("product_type", type);
            jsonObj.put("product_category_name", category_name);
            jsonObj.put("product_latitude", latitude);
            jsonObj.put("product_longitude", longitude);

            jsonObj.put("product_uxid", uxid);
            jsonObj.put("product_code", code);
            jsonObj.put("product_name", name);
            jsonObj.put("product_info", info);
            jsonObj.put("product_detail", detail);
            jsonObj.put("product_image", image);
            jsonObj.put("product_unit", unit);
            jsonObj.put("product_base_price", base_price);
            jsonObj.put("product_sale_price", sale_price);

            jsonObj.put("product_sub_uxid", sub_uxid);
            jsonObj.put("product_sub_unit", sub_unit);
            jsonObj.put("product_sub_price", sub_price);
            jsonObj.put("product_sub_amount", sub_amount);

            jsonObj.put("product_stock_in", stock_in);
            jsonObj.put("product_stock_out", stock_out);
            jsonObj.put("product_stock_amount", stock_amount);

            jsonObj.put("product_value", value);
            jsonObj.put("product_rating", rating);
            jsonObj.put("product_view", view);
            jsonObj.put("product_sold", sold);
            jsonObj.put("product_visible", visible);

            jsonObj.put("product_discount_type", discount_type);
            jsonObj.put("product_discount_value", discount_value);

            jsonObj.put("product_timestamp", timestamp);
        } catch (JSONException e) {}

        return jsonObj;
    }

    /**
     * Returns toJSON() as compact text, the form the String constructor reads back.
     */
    public String getString() {
        return toJSON().toString();
    }
}
