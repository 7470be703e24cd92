package com.dorbevex.android;

import android.content.Context;

import com.dorbevex.adaptivesdk.ExternalSDK;

import java.util.Date;

/**
 * Class given for migrate to followanalytics
 */
@SuppressWarnings("JavaDoc")
public final class FollowAnalytics {

    /*
     * INITIALIZED
     */

    /**
     * Prevent Instantiation
     */
    private FollowAnalytics() {
    }

    /*
     * FOLLOW App INITIALIZED
     */

    /**
     * Init the SDK.
     *
     * @param context
     */
    public static void init(Context context) {
        DorbeVex.init(context);
    }

    /**
     * Get the device id uniquely given by the SDK to the application.
     *
     * @return the device id used by followanalytics to identify the device, if the SDK is not initialized the methods
     * will return null
     */
    public static String getDeviceId() {
        return DorbeVex.getDeviceId();
    }

    /**
     * Register for push notification to GCM.
     */
    public static void registerGcm() {
        DorbeVex.registerGcm();
    }

    /*
     * FOLLOW App STATISTIC TYPE
     */

    /**
     * Allows to display more log in the console.
     *
     * @param verbose (boolean) If false the logs are not displayed, if true the log are displayed.
     */
    public static void setVerbose(boolean verbose) {
        DorbeVex.setVerbose(verbose);
    }

    /*
     * FOLLOW App LOGS
     */

    /**
     * Log a custom event
     *
     * @param name
     */
    public static void logEvent(String name) {
        DorbeVex.logEvent(name);
    }

    /**
     * Log a custom event with extra custom data
     *
     * @param name
     * @param details JSON
     */
    public static void logEvent(String name, String details) {
        DorbeVex.logEvent(name, details);
    }

    /**
     * Log a custom error
     *
     * @param name
     */
    public static void logError(String name) {
        DorbeVex.logError(name);
    }

    /**
     * Log a custom error with extra custom data
     *
     * @param name
     * @param details JSON
     */
    public static void logError(String name, String details) {
        DorbeVex.logError(name, details);
    }

    /*
     * FOLLOW App ATTRIBUTES
     */

    /**
     * Remove (delete) an attribute.
     *
     * @param key the key of the attribute to delete
     */
    public static void deleteAttribute(String key) {
        DorbeVex.getAttributeManager().delete(key);
    }

    /**
     * Remove all items in an attribute set
     *
     * @param key the key of the attribute to empty
     */
    public static void emptyAttributeSet(String key) {
        DorbeVex.getAttributeManager().empty(key);
    }

    /**
     * Add a String value to a set attribute.
     *
     * @param key   the set attribute key
     * @param value the String value to add to the attribute set
     */
    public static void addToAttributeSet(String key, String value) {
        DorbeVex.getAttributeManager().add(key, value);
    }

    /**
     * Remove a String value from a set
     *
     * @param key   the set attribute key
     * @param value the String value to remove
     */
    public static void removeFromAttributeSet(String key, String value) {
        DorbeVex.getAttributeManager().remove(key, value);
    }

    /**
     * Unset the userId attribute and remove its value.
     */
    public static void unsetUserId() {
        DorbeVex.getAttributeManager().unsetUserId();
    }

    /**
     * Sets a value for the userId key.
     *
     * @param userId (String) the String value to add
     */
    public static void setUserId(String userId) {
        DorbeVex.getAttributeManager().setUserId(userId);
    }

    /**
     * Returns the current userId value.
     *
     * @return a String value, null if not set.
     */
    public static String getUserId() {
        return DorbeVex.getCurrentIdentifier();
    }

    /**
     * Add an Integer value to an attribute.
     *
     * @param key   the attribute key
     * @param value the Integer value to add
     */
    public static void setNumber(String key, Integer value) {
        DorbeVex.getAttributeManager().setNumber(key, value);
    }

    /**
     * Add a Long value to an attribute
     *
     * @param key   the attribute key
     * @param value the Long value to add
     */
    public static void setNumber(String key, Long value) {
        DorbeVex.getAttributeManager().setNumber(key, value);
    }

    /**
     * Add a Double value to an attribute
     *
     * @param key   the attribute key
     * @param value the Double value to add
     */
    public static void setNumber(String key, Double value) {
        DorbeVex.getAttributeManager().setNumber(key, value);
    }

    /**
     * Add a Boolean value to an attribute
     *
     * @param key   the attribute key
     * @param value the Boolean value to add.
     */
    public static void setBoolean(String key, Boolean value) {
        DorbeVex.getAttributeManager().setBoolean(key, value);
    }

    /**
     * Add a String value to an attribute
     *
     * @param key   the attribute key
     * @param value the String value to add
     */
    public static void setString(String key, String value) {
        DorbeVex.getAttributeManager().setString(key, value);
    }

    /**
     * Add a Date value to an attribute
     *
     * @param key   the attribute key
     * @param value the Date value to add.
     */
    public static void setDate(String key, Date value) {
        DorbeVex.getAttributeManager().setDate(key, value);
    }

    /**
     * Add a Date value with time to an attribute
     *
     * @param key   the attribute key
     * @param value the Date value to add.
     */
    public static void setDateTime(String key, Date value) {
        DorbeVex.getAttributeManager().setDateTime(key, value);
    }

    /**
     * Set the push click handler
     *
     * @param pushClickHandler
     */
    public static void setPushClickHandler(MessageHandler pushClickHandler) {
        DorbeVex.setMessageHandler(pushClickHandler);
    }

    /**
     * Allow to pause campaign display until you call the resumeDisplayCampaign or restart the application..
     */
    public static void pauseDisplayCampaign() {
        DorbeVex.pauseCampaignDisplay();
    }

    /**
     * Allow to resume campaign display or immediate display
     */
    public static void resumeDisplayCampaign() {
        DorbeVex.resumeCampaignDisplay();
    }

    /**
     * Open the given URL in the SDK's internal web view.
     *
     * @param context
     * @param url
     */
    public static void launchFaWebView(Context context, String url) {
        DorbeVex.launchFaWebView(context, url);
    }

    /**
     * Add an <code>ExternalSDK</code> to the DorbeVex library.
     *
     * @param externalSDKName the sdk to add
     */
    public static void addExternalSDK(ExternalSDK externalSDKName) {
        DorbeVex.addExternalSDK(externalSDKName);
    }

    /**
     * Preventing HUB sdk to handle <code>externalSDKName</code>
     *
     * @param externalSDKName the sdk to remove
     */
    public static void removeExternalSDK(ExternalSDK externalSDKName) {
        DorbeVex.removeExternalSDK(externalSDKName);
    }

    /**
     * Stop the sdk handling external event, if you need to stop DorbeVex to listen to external event
     * you must call this method first on your on create method before init DorbeVex.
     */
    public static void stopHandlingExternalEvent() {
        DorbeVex.stopHandlingExternalEvent();
    }

    /**
     * Start intercepting external event and create DorbeVex corresponding event.
     * By calling this method You will allow DorbeVex to intercept external event.
     */
    public static void startHandlingExternalEvent() {
        DorbeVex.startHandlingExternalEvent();
    }
}
