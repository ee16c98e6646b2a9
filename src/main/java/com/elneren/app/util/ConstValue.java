/*
 * String keys for passing a user ID, a password, two domain and port pairs and an extra value
 * between screens through intents, plus a few small integer codes.
 */
package com.elneren.app.util;

public class ConstValue {
    public static final String INTENT_ARG_ID = "SID";
    public static final String INTENT_ARG_PWD = "SPASS";
    public static final String INTENT_ARG_MASTER_DOMAIN = "SMDOMAIN";
    public static final String INTENT_ARG_MASTER_PORT = "SMPROT";
    public static final String INTENT_ARG_SLAVER_DOMAIN = "SSDOMAIN";
    public static final String INTENT_ARG_SLAVER_PORT = "SSPORT";
    public static final String INTENT_ARG_EXTRA = "SEXTRA";
    /**
     * These codes are independent small integers; 100 and 101 sit apart from UPDATE_PROGRESS so
     * the three never collide.
     */
    public static final int UPDATE_PROGRESS = 1;
    public static final int SOFT_MARKET=100;
    public static final int SHOPPING=101;
}
