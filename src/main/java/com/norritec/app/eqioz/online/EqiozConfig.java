package com.norritec.app.eqioz.online;

public interface EqiozConfig {

    String APP_DIR = "olshop";
    String APP_CONTROLLER = APP_DIR + "/";
    /**
     * The system property eqioz.host, when set, points the app at another backend. Every URL
     * below is built by appending to APP_HOST, so it must keep its trailing slash.
     */
    String APP_HOST = System.getProperty("eqioz.host", "https://shop.example/");
    String API_SHIPPING = APP_HOST + "shipping/";
    String APP_HOST_IMAGE_PRODUCT = APP_HOST + "images/product/";
    String APP_HOST_IMAGE_BANNER = APP_HOST + "images/banner/";
    String APP_HOST_IMAGE_COMMENT = APP_HOST + "images/comment/";
    String APP_HOST_IMAGE_PHOTO = APP_HOST + "images/photo/";
    String APP_HOST_IMAGE_USER = APP_HOST + "images/user/";

    boolean DEBUG_LOG = false;


}
