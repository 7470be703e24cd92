package com.dorbevex.android.internal;

/**
 * This class stores SDK default settings and server endpoints
 */
class DorbeVexSettings {

    /*
     * URL information
     */
    static final String DEFAULT_PROTOCOL = "https";
    static final String DEFAULT_HOST = ".api-host.example";

    static final int REQUEST_TIMEOUT = 25000;
    static final int REQUEST_RETRY_VALUE = 10;

    /**
     * Default session duration
     */
    static final int DEFAULT_SESSION_DURATION = 120;
    /**
     * By default, logs are collected.
     */
    static final boolean DEFAULT_COLLECT_LOGS_AUTHORIZATION = true;

    /**
     * By default, do not collect location logs unless user has authorized us to do so.
     */
    static final boolean DEFAULT_COLLECT_LOCATION_LOGS_AUTHORIZATION = false;


    /**
     * By default, push notifications are authorized.
     */
    static final boolean DEFAULT_PUSH_AUTHORIZATION = true;

    /**
     * Constant for Android
     */
    static final String DORBEVEX_SDK_PLATFORM = "Android";

    /**
     * Events endpoint
     */
    static final String SEND_LOGS_PROD = "/api/logs";
    /**
     * Attributes endpoint
     */
    static final String SEND_ATTRIBUTE_PROD = "/api/attribute_values";
    /**
     * Campaigns endpoint
     */
    static final String CAMPAIGNS_PROD = "/api/campaigns";
    /**
     * Notifications endpoint
     */
    static final String NOTIFICATION_PROD = "/api/notification";
    /**
     * Service domain endpoint
     */
    static final String SERVICE_DOMAIN_PROD = "/api/deployment";
    /**
     * Service id endpoint
     */
    static final String  SERVICE_ID_PROD = "/api/sessionId";

    /**
     * GCM project sender id
     */
    static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

}
