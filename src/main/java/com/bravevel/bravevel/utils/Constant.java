/*
 * Holds shared constants: server addresses, string keys, numeric limits, default values for user
 * profile fields, and action strings grouped in nested classes. Every field is static final and
 * set from a constant expression, so callers get the values copied in at compile time, and any
 * class that uses them must be rebuilt after a change.
 */
package com.bravevel.bravevel.utils;

public class Constant {


    public static final String URL_BASE = "https://api.app.example";
    public static final String URL_API = "https://api.app.example";

    /**
     * Built from URL_BASE at compile time, so it follows any change to URL_BASE. URL_API is
     * separate and must be changed on its own.
     */
    public static final String URL_WEB = URL_BASE + "/aaa";

    /**
     * Keys are matched only by exact text, so the code that stores a value and the code that reads
     * it back must use the same constant.
     */
    public static final String TRANSPORT_DATA = "transport_data";

    public static final String TRANSPORT_ARG1 = "transport_arg1";

    public static final String TRANSPORT_FROM = "transport_from";

    public static final String RETURN_DATA = "return_data";

    public static final int OriginlimitNum = 10;

    public static final int DestinationlimitNum = 10;

    public static final int BannerlimitNum = 9;

    public static final int ArticlelimitNum = 6;

    public static final int limitNum = 10;

    public static final String DEFAULT_USER_ID = "";

    public static final String DEFAULT_USER_NAME = "";

    public static final String DEFAULT_USER_POINTS = "";

    public static final String DEFAULT_USER_TOKEN = "";

    public static final String DEFAULT_USER_IMG = "";

    public static final String DEFAULT_USER_PHONE = "";

    public static final String DEFAULT_REAL_NAME = "";

    public static final String DEFAULT_USER_IDCARD = "00000000000000xxxx";

    public static final String DEFAULT_USER_EMAIL = "";

    public static final String DEFAULT_USER_COMPANY = "";

    public static final String DEFAULT_USER_POSITION = "班组长";

    public static final String DEFAULT_USER_LOCATION = "";

    public static final String DEFAULT_USER_BUSINESS_CARD = "";

    public static final String DEFAULT_TICKET_LIST = "";

    public static final String DEFAULT_USER_BRAVEVEL_RANK = "";

    public static final String DEFAULT_USER_WEEK_RANK = "";

    public static final String DEFAULT_USER_FB_ACCOUNT = "";

    public static final String DEFAULT_LOGIN_TIME = "";

    /**
     * Holds the text "1", not a number, so it compares as a string.
     */
    public static final String DEFAULT_USER_SEX = "1";

    /**
     * Each action's value is the same text as its field name, so a string seen in logs maps
     * straight back to its constant.
     */
    public static final class ACTION{

        public static final String ACCOUNT_ACTI_FINISH_MAIN_ACTI = "ACCOUNT_ACTI_FINISH_MAIN_ACTI";

        public static final String ORIGINSELECT_ACTI_FINISH_MAIN_ACTI = "ORIGINSELECT_ACTI_FINISH_MAIN_ACTI";

        public static final String LOGIN_ACTI_REFRESH_MY_MAIN_ACTI = "LOGIN_ACTI_REFRESH_MY_MAIN_ACTI";

    }

    public static final class JPUSH{

        public static final String JPUSH_OPEN_NOTIFICATION = "JPUSH_OPEN_NOTIFICATION";

    }

}
