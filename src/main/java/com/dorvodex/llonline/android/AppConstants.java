/*
 * Gathers the base addresses and relative request paths the app uses for its HTTP calls and object
 * storage. Relative paths are meant to be joined onto SERVER_URL; a path with %s placeholders is
 * filled in order, and one ending in "?", "=" or "/" expects the caller to append the rest. All
 * fields are public, static and not final. The derived addresses are computed once when the class
 * loads, so reassigning HOST later does not change SERVER_URL, WEB_URL, OSS_ENDPOINT or OSS_URL.
 */
package com.dorvodex.llonline.android;

/**
 * Server paths. SERVER_URL, WEB_URL and OSS_ENDPOINT (OSS_URL: where an uploaded object is served) point at the stand-in server (stubs/server) on this machine,
 * on port 18930 or the one that the system property standin.port sets.
 */
public class AppConstants {
    public static String HOST = "http://127.0.0.1:" + System.getProperty("standin.port", "18930") + "/";
    public static String SERVER_URL = HOST + "api/";
    public static String WEB_URL = HOST + "web/";

    /**
     * The object storage endpoint is the same host as the API, not a separate server.
     */
    public static String OSS_ENDPOINT = HOST;
    public static String OSS_BUCKET = "llonline";
    public static String OSS_URL = OSS_ENDPOINT + OSS_BUCKET + "/";
    /** The app server's token service: short-lived OSS credentials (STS), so that no storage key ships in the app. */
    public static String OSS_STS = SERVER_URL + "oss/sts";
    /**
     * This key prefix and OSS_PATH2 below both end in "/" so that a file name can be appended
     * directly.
     */
    public static String OSS_PATH = "temp/";
    public static String OSS_PATH2 = "temp/guest/";

    public static String SMS_SEND = "sms/send";
    public static String LOGIN = "account/login";
    public static String LOGIN_SMS = "account/login-sms";
    public static String REGISTER = "account/register";
    public static String PASSWORD = "account/password";
    public static String ACCOUNT_INFO = "account/info";
    public static String ACCOUNT_NAME = "account/name";
    public static String ACCOUNT_HEAD = "account/head";
    public static String ACCOUNT_OUT = "account/logout";

    public static String ADVERT_VIEW = "advert/view";
    public static String ADVERT_REGION = "advert/region";
    public static String ADVERT_ACHIEVEMENT = "advert/achievement";
    public static String ADVERT_ACCOUNT = "advert/account";
    public static String ADVERT_ASSOCIATOR_REQISTER = "advert/associator-register";
    public static String ADVERT_COOPERATION = "advert/cooperation";

    public static String INDEX_BANNER = "index/banner";
    public static String INDEX_HOT = "index/hot";
    /**
     * The placeholders are type first and page second, so type 1 and page 2 give
     * "index/article?type=1&page=2".
     */
    public static String INDEX_ARTICLE = "index/article?type=%s&page=%s";
    public static String INDEX_ARTICLE_FOUND = "index/article-search?keyword=%s&page=%s";
    public static String INDEX_ARTICLE_INFO = "index/article-info";
    /**
     * The trailing "?" means the caller appends the whole query string itself.
     */
    public static String INDEX_LIVE = "index/live?";
    /**
     * Ends at "page=", so only the page number is appended.
     */
    public static String FOUND_RESOURCE = "index/resource?page=";
    public static String FAMOUS = "index/famous?";
    public static String INDEX_TRAINING = "index/training?";
    public static String INDEX_CLUB = "index/club?";
    public static String INDEX_STADIUM = "index/stadium";
    public static String INDEX_STADIUM_REGION = "index/stadium?region=%s";
    public static String INDEX_REFEREE_COACH = "index/person?kind=%s&page=%s";

    public static String GAME_MATCH = "match/list?";
    public static String ENROLL_ISSET = "enroll/isset?id=%s&type=%s";
    public static String CODE_VERIFY = "enroll/code-verify";
    public static String ENROLL_INFO = "enroll/info?id=%s&type=%s";
    public static String ENROLL_ENROLL = "enroll/enroll";
    /**
     * Ends with "/", so a further path segment is appended.
     */
    public static String ENROLL_ENROLL_STATUS = "enroll/status/";
    public static String MY_ENROLL = "enroll/my";
    public static String ENROLL_FROM_FILTERS = "enroll/filters?form=%s";
    public static String ENROLL_FROM_ID = "enroll/list?form=%s&page=%s";
    /**
     * The same as ENROLL_FROM_ID, with a third placeholder for the filters value.
     */
    public static String ENROLL_FROM_ID2 = "enroll/list?form=%s&page=%s&filters=%s";

    public static String BID = "bid/list?page=%s";
    public static String BID_INFO = "bid/info?id=%s";
    public static String BID_GO = "bid/tender";
    public static String MY_BID = "bid/my";
    public static String MY_BID_INFO = "bid/my-tender?id=%s";
    public static String NOTICE_HISTORY = "notice/list?page=%s";
    public static String NOTICE_INFO = "notice/info?bid=%s";

    public static String ONLINE_TEST = "exam/questions";
    public static String ONLINE_TEST_SUBMIT = "exam/submit";

    public static String ASSOCIATOR = "associator/list?page=%s";
    public static String COOPERATION = "cooperation/list?page=%s";
}
