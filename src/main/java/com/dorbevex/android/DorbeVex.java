package com.dorbevex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevex.adaptivesdk.ExternalSDK;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PermissionsUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The single class which the application must use to interact with the SDK.
 * <p/>
 * This class allows these features :
 * <ul>
 * <li> Initialise the SDK, via the init(Context) method, and retrieve the device unique identifier, via the getDeviceId().
 * <li> Register for push notifications.
 * <li> Set the user identifier.
 * <li> Log custom event.
 * <li> Redirect push
 * <li> launch WebView from rich content
 * </ul>
 */
public class DorbeVex {

    /*
     * CONSTANTS
     */

    public static final String EXTRA_FA_TITLE = "EXTRA_FA_TITLE";
    /**
     * This is the extra key under which launchFaWebView passes the URL.
     */
    public static final String EXTRA_FA_URL = "EXTRA_FA_URL";
    public static final String EXTRA_FA_CUSTOM_PARAMS = "EXTRA_FA_CUSTOM_PARAMS";
    public static final String EXTRA_FA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";
    public static final String EXTRA_FA_SECTION = "EXTRA_FA_SECTION";

    /*
     * VARIABLES
     */

    private static Context appContext;

	/*
     * INITIALIZED
	 */

    /**
     * TAG used for logging.
     */
    private static final String TAG = DorbeVex.class.getName();

    /**
     * Flag set when the SDK is initialised
     */
    private static volatile boolean initDone = false;

    /**
     * Initialise the SDK with the FAID (DorbeVex application identifier) found in the manifest :
     * <ol>
     * <li>Load the DorbeVex application identifier from the meta-data of the application :
     * <pre>{@code
     * <meta-data
     *     android:name="FAID"
     *     android:value="MY_FAID_VALUE" />
     * }</pre>
     * <li>Try to load the DorbeVex application identifier from strings resource :
     * <pre>{@code
     * <string name="faid">MY_FAID_VALUE</string>
     * }</pre>
     * </ol>
     *
     * @param context from which the library is called. This Context content can be any kind of Context, typically <code>this</code>; used to get the FAID, deviceId and other pesistence data.
     */
    public static void init(Context context) {
        // Load FAID from specific Android Resource.
        String faid = loadFaid(context);
        // With no usable FAID the SDK is not initialized and only this hint is logged; gated calls
        // will then be ignored.
        if (faid == null || faid.trim().length() == 0) {
            String faXmlExample = "  <meta-data android:name=\"FAID\" android:value=\"MY_FAID_VALUE\" />";
            Ln.e(TAG, "Please insert this line in your manifest inside application tag : "
                    + faXmlExample);
        } else {
            // Trim the faid saved.
            faid = faid.trim();
            // Init the SDK.
            initSdk(context, faid);
        }
    }

    /**
     * Initialise the SDK with the given FAID (DorbeVex application identifier).
     *
     * @param context from which the library is called. This Context content can be any kind of Context, typically <code>this</code>; used to get the FAID, deviceId and other pesistence data.
     * @param faid    DorbeVex application identifier.
     * @deprecated Please use init(context) and either <meta-data android:name="FAID" android:value="MY_FAID_VALUE" /> in a meta-date node in your manifest, or <string name="faid">MY_FAID_VALUE</string> in your string xml file
     */
    @Deprecated
    public static void init(Context context, String faid) {
        // Init the SDK.
        initSdk(context, faid);
    }

    /**
     * Initialize the SDK with the given FAID.
     *
     * @param context from which the library is called. This Context content can be any kind of Context, typically <code>this</code>; used to get the FAID, deviceId and other pesistence data.
     * @param faid    DorbeVex application identifier.
     */
    private static void initSdk(Context context, String faid) {
        // This logs before the null check, so a null context is printed as "null".
        Ln.d(TAG, "init(" + context + ")");
        // This check sits outside the try block, so a null context reaches the caller as an
        // IllegalArgumentException instead of being swallowed like the later failures.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // Set the application context to stay independent of activity / service.
        appContext = context.getApplicationContext();

        // Any Throwable from the Hub, AttributeManager or external-event setup is caught here and
        // only logged. initDone then stays false, so every gated call keeps reporting "not
        // initialized" and initIfNecessary will attempt the whole init again.
        try {

            // Init the Hub (Push and campaign handler, and webservice client).
            Hub.init(appContext, faid);

            // Init the Attribute manager
            AttributeManager.init(context);

            // Listen to external events, unless stopped before init
            if (hasAdaptiveSDK()) {
                // "IfNotStopped" means a stopHandlingExternalEvent call made before init keeps
                // listening off. Such a call made after init has no effect on this start.
                ExternalEventHandler.startIfNotStopped();
            }

            // Update initialisation status
            initDone = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Ln.e(TAG, "Dorbevex init() fails");
        }
    }

    /**
     * This reads the flag without the error log that isInitialized emits.
     */
    public static boolean isInit() {
        return initDone;
    }

    /**
     * init the SDK if needed
     *
     * @param context
     */
    public static void initIfNecessary(Context context) {
        // A failed earlier init leaves initDone false, so this retries init on each call.
        if (!initDone) {
            init(context);
        }
    }

    /*
     * FOLLOW App INITIALIZED
     */

    /**
     * Get the device id uniquely given by the SDK to the application.
     *
     * @return the device id used by followanalytics to identify the device, if the SDK is not initialized the methods
     * will return null
     */
    public static String getDeviceId() {
        // This returns null before init.
        String deviceId = null;
        if (!isInitialized()) {
            deviceId = null;
        } else {
            deviceId = Configuration.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Register for push notification to GCM.
     */
    public static void registerGcm() {
        if (isInitialized()) {
            RequestService.registerGcm(appContext);
        }
    }

    /**
     * Each call rebuilds the sender list from the default ID, replacing extra senders saved
     * earlier. For example, default "A" with senderIDs {"B", "C"} stores "A,B,C". A null or empty
     * array leaves the stored list untouched but still registers.
     */
    public static void registerGcm(String... senderIDs) {
        if (isInitialized()) {
            if (senderIDs != null && senderIDs.length > 0) {
                String senderGcmIdList = Configuration.defaultGcmSenderID();
                for (String senderId : senderIDs) {
                    senderGcmIdList += "," + senderId;
                }
                Configuration.saveGcmSenderId(senderGcmIdList);
            }
            RequestService.registerGcm(appContext);
        }
    }

    /**
     * This returns null before init.
     */
    public static String getGcmSenderId(){
        String gcmSenderId = null;
        if(isInitialized()){
            gcmSenderId = Configuration.getGcmSenderId();
        }
        return gcmSenderId;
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
        // This works before init because it only changes the logger.
        Ln.setVerbose(verbose);
    }

    /**
     * Define the number of seconds for which any activity (Log/Account..) is not taken into account, allowing
     * the SDK to expire a session.
     *
     * @param seconds
     */
    public static void setMaximumBackgroundTimeWithinSession(int seconds) {
        // Before init the value is dropped and only an error is logged.
        if (isInitialized()) {
            Configuration.setMaximumBackgroundTimeWithinSession(seconds);
        }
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
        log(LogType.CUSTOM, name, null);
    }

    /**
     * Log a custom event with extra custom data.
     *
     * @param name
     * @param details JSON
     */
    public static void logEvent(String name, String details) {
        log(LogType.CUSTOM, name, new Details(details));
    }

    /**
     * Log a custom event with extra custom data.
     *
     * @param name
     * @param details Map of key-value
     */
    public static void logEvent(String name, Map<String, ?> details) {
        log(LogType.CUSTOM, name, new Details(details));
    }

    /**
     * Log a custom error
     *
     * @param name
     */
    public static void logError(String name) {
        log(LogType.ERROR, name, null);
    }

    /**
     * Log a custom error with extra custom data
     *
     * @param name
     * @param details JSON
     */
    public static void logError(String name, String details) {
        log(LogType.ERROR, name, new Details(details));
    }

    /**
     * Log a custom error with extra custom data
     *
     * @param name
     * @param details Map of key-value
     */
    public static void logError(String name, Map<String, ?> details) {
        log(LogType.ERROR, name, new Details(details));
    }

    /*
     * FOLLOW App AUTHORIZATIONS
     */

    /**
     * Get the current authorization to save and send logs to Follow Analytics.
     *
     * @return true | false
     */
    public static boolean getCollectLogsAuthorization() {
        // Before init this reports authorized (true) rather than the stored setting.
        boolean result = true;
        if (!isInitialized()) {
            result = true;
        } else {
            result = Configuration.getCollectLogsAuthorization();
        }
        return result;
    }

    /**
     * Allows to define the down to refuse or accept logs to be saved or send to Follow Analytics.
     * <p/>
     * The user has to call this method after DorbeVex.init() or FollowAnalytics.init()
     *
     * @param authorization
     */
    public static void setCollectLogsAuthorization(boolean authorization) {
        if (isInitialized()) {
            Configuration.setCollectLogsAuthorization(authorization);
        }
    }

    /**
     * Get the current authorization to save and send location logs to Follow Analytics.
     *
     * @return true | false
     */
    public static boolean getCollectLocationLogsAuthorization() {
        // Before init this reports authorized (true) rather than the stored setting.
        boolean result = true;
        if (!isInitialized()) {
            result = true;
        } else {
            result = Configuration.getCollectLocationLogsAuthorization();
        }
        return result;
    }

    /**
     * Allows to define the down to refuse or accept location logs to be saved or send to Follow Analytics.
     *
     * @param authorization
     */
    public static void setCollectLocationLogsAuthorization(boolean authorization) {
        if (isInitialized()) {
            Configuration.setCollectLocationLogsAuthorization(authorization);
        }
    }

    /**
     * Returns whether location logs can be collected.
     *
     * @return true | false
     */
    public static boolean canCollectLocationLogs() {
        // This is not gated on initialization and reads Configuration directly.
        return Configuration.canCollectLocationLogs();
    }

    /**
     * Returns whether logs can be collected.
     *
     * @return true | false
     */
    public static boolean canCollectLogs() {
        return Configuration.canCollectLogs();
    }

    /**
     * Get the current authorization to interact with user using Push and in app
     * message notification.
     *
     * @return true | false
     */
    public static boolean getPushAuthorization() {
        // This is not gated on initialization, unlike the other authorization setters and getters.
        return Configuration.getPushAuthorization();
    }

    /**
     * Allows to define the down to refuse or accept push and in app
     * message notification.
     * <p/>
     * The user has to call this method after DorbeVex.init() or FollowAnalytics.init()
     *
     * @param authorization
     */
    public static void setPushAuthorization(boolean authorization) {
        // This is not gated on initialization, so it is stored even if called before init.
        Configuration.setPushAuthorization(authorization);
    }

    /**
     * Launch a dialog to ask authorization to user for push
     *
     * @param title
     * @param msg
     * @param okButton
     * @param cancelButton
     * @param activity
     */
    public static void pushAuthorization(String title, String msg, String okButton,
                                         String cancelButton, Activity activity) {
        if (isInitialized()) {
            Configuration.pushAuthorization(title, msg, okButton, cancelButton,
                    activity);
        }
    }

    /**
     * Launch a dialog to ask authorization to user to send the logs
     *
     * @param title
     * @param msg
     * @param okButton
     * @param cancelButton
     * @param activity
     */
    public static void sendLogAuthorization(String title, String msg, String okButton,
                                            String cancelButton, Activity activity) {
        if (isInitialized()) {
            Configuration.sendLogAuthorization(title, msg,
                    okButton, cancelButton, activity);
        }
    }

    /*
     * FOLLOW App USER IDENTIFIER
     */

    /**
     * Returns the current identifier, can be null if not set.
     * <p/>
     * The user has to call this method after DorbeVex.init() or FollowAnalytics.init()
     *
     * @return a String
     */
    public static String getCurrentIdentifier() {
        String currentIdentifier = null;
        if (!isInitialized()) {
            currentIdentifier = null;
        } else {
            currentIdentifier = getAttributeManager().getUserId();
        }
        return currentIdentifier;
    }

    /**
     * Set the user identifier.
     * <p/>
     * The user has to call this method after DorbeVex.init() or FollowAnalytics.init()
     *
     * @param userIdentifier
     */
    public static void setCurrentIdentifier(String userIdentifier) {
        if (isInitialized()) {
            getAttributeManager().setUserId(userIdentifier);
        }
    }

    /**
     * Unset the current user identifier.
     */
    public static void unsetCurrentIdentifier() {
        // This is not gated on initialization, unlike setCurrentIdentifier.
        getAttributeManager().unsetUserId();
    }

    /**
     * Update the location logs authorization from the granted location permission
     *
     * @param title
     * @param msg
     * @param okButton
     * @param cancelButton
     * @param activity
     */
    public static void sendLocationAuthorization(String title, String msg,
                                                 String okButton, String cancelButton, Activity activity) {
        // The stored authorization mirrors whether the location permission is granted right now.
        if (isInitialized()) {
            Configuration.setCollectLocationLogsAuthorization(PermissionsUtils.hasGrantedLocationPermission(activity));
        }
    }

    public static void sendLocationAuthorization(Context context) {
        if (isInitialized()) {
            Configuration.setCollectLocationLogsAuthorization(PermissionsUtils.hasGrantedLocationPermission(context));
        }
    }

    /**
     * Checks if the SDK is initialized. If not, it produces a log error.
     *
     * @return true if SDK is initialized, false if not.
     */
    private final static boolean isInitialized() {
        // Every gated public call made before init logs this error once per call.
        if (!initDone) {
            Ln.e(TAG, "DorbeVex has not been initialized !");
        }
        return initDone;
    }

    /*
     * FollowAnalytics PUSH HANDLING
     */

    /**
     * Set a Handler for the Push and In App Messages events. Allows to defined the code to be played when a message is clicked.
     * <p/>
     * The MessageHandler object defines these methods :
     * <ul>
     * <li>onPushMessageClicked(Context context, String campaignId, Map<String,String> pushParams) that you need to implement if you handle Push messages
     * <li>onPushMessageClicked(Context context, Map<String,String> pushParams)
     * <li>onInAppMessageClicked(Context context, String campaignId, Map<String,String> inAppParams) that you need to implement if you handle In-App messages
     * </ul>
     *
     * @param messageHandler
     */
    public static void setMessageHandler(MessageHandler messageHandler) {
        if (isInitialized()) {
            // A handler set before init is discarded, so set it after init.
            Hub.INSTANCE.setMessageHandler(messageHandler);
        }
    }

	/*
     * CONFIGURATION
	 */

    /**
     * Load the FAID from 2 places : 1/ Metadata node from Manifest. 2/ String node from Values String resource.
     *
     * @param context
     * @return the FAID, or null if not found
     */
    private static String loadFaid(Context context) {
        String faid;
        // Load FAID from metadata node
        try {
            // A missing meta-data bundle or a missing FAID key throws inside this block and is
            // silently caught, so lookup falls through to the string resource.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            faid = bundle.getString("FAID");
            faid = faid.trim();
            if (faid != null && faid.trim().length() > 0) {
                return faid.trim();
            }
        } catch (Exception e) {
        }
        // Load FAID from string resource
        try {
            // getIdentifier returns 0 when no "faid" string exists; getString(0) then throws
            // Resources.NotFoundException, which is caught and leads to a null result.
            int stringFaid = context.getResources().getIdentifier("faid", "string", context.getPackageName());
            faid = context.getString(stringFaid);
            if (faid != null && faid.trim().length() > 0) {
                // This value is returned untrimmed; init(Context) trims it before passing it on.
                return faid;
            }
        } catch (Exception e) {

        }
        return null;
    }

	/*
     * LOG
	 */

    /**
     * Pass the Log item to the log manager.
     *
     * @param type      type of Log level
     * @param name      name given to the Log item
     * @param details   details (optional) given to the Log item
     */
    private static void log(int type, String name, Details details) {
        if (isInitialized()) {

            // Validate the event name is not null and not empty.
            String eventName = EventNameValidator.validateEventName(name);

            // If the validator does not raise any warning, log the item
            // If it raises a warning, just throw an error to notify the user and quit.
            if (eventName == null) {
                // This branch is reached when the validator returns null for the name, and the
                // event is dropped.
                Ln.e(TAG, "Cannot log null as name; logging skipped " + eventName);
            } else {
                // log the event
                if (details == null) {
                    // Events without details go through the overload that takes only type and
                    // name.
                    Hub.getLogManager().log(type, eventName);
                } else {
                    Hub.getLogManager().log(type, eventName, details);
                }
            }
        }
    }

    /**
     * Add an <code>ExternalSDK</code> to the DorbeVex library.
     *
     * @param externalSDKName the sdk to add
     */
    public static void addExternalSDK(ExternalSDK externalSDKName) {
        // All external-SDK methods are no-ops when the AdaptiveSDK class is not on the classpath.
        if (DorbeVex.hasAdaptiveSDK()) {
            ExternalEventHandler.addExternalSDK(externalSDKName);
        }
    }

    /**
     * Preventing HUB sdk to handle <code>externalSDKName</code>
     *
     * @param externalSDKName the sdk to remove
     */
    public static void removeExternalSDK(ExternalSDK externalSDKName) {
        if (DorbeVex.hasAdaptiveSDK()) {
            ExternalEventHandler.removeExternalSDK(externalSDKName);
        }
    }

    /**
     * @return the set of analytic sdk handled.
     */
    public static Set<ExternalSDK> getHandledAnalyticsSDK() {
        // Without AdaptiveSDK, callers get a new empty set rather than null.
        Set<ExternalSDK> analyticsSDKList = new HashSet<>();
        if (DorbeVex.hasAdaptiveSDK()) {
            analyticsSDKList = ExternalEventHandler.getHandledAnalyticsSDK();
        }
        return analyticsSDKList;
    }

    /**
     * Stop the sdk handling external event, if you need to stop DorbeVex to listen to external event
     * you must call this method first on your on create method before init DorbeVex.
     */
    public static void stopHandlingExternalEvent() {
        // This must run before init to take effect, because initSdk starts the handler unless it
        // was already stopped.
        if (DorbeVex.hasAdaptiveSDK()) {
            ExternalEventHandler.stopHandlingExternalEvent();
        }
    }

    /**
     * Start intercepting external event and create DorbeVex corresponding event.
     * By calling this method You will allow DorbeVex to intercept external event.
     */
    public static void startHandlingExternalEvent() {
        if (DorbeVex.hasAdaptiveSDK()) {
            ExternalEventHandler.startHandlingExternalEvent();
        }
    }

    /**
     * Get attributes manager
     *
     * @return AttributeManager
     */
    public static AttributeManager getAttributeManager() {
        // This returns the singleton without checking initialization.
        return AttributeManager.getInstance();
    }

    /**
     * This is an alias of pauseCampaignDisplay.
     */
    public static void pauseRichCampaignDisplay() {
        DorbeVex.pauseCampaignDisplay();
    }

    /**
     * This is an alias of resumeCampaignDisplay, including its initialization check.
     */
    public static void resumeRichCampaignDisplay() {
        DorbeVex.resumeCampaignDisplay();
    }

    public static void pauseCampaignDisplay() {
        // Unlike resume, pausing is not gated on initialization and can be set before init.
        Configuration.setPauseCampaignDisplay(true);
    }

    public static void resumeCampaignDisplay() {
        if (isInitialized()) {
            Configuration.setPauseCampaignDisplay(false);
            // The pause flag is cleared before the display request so the campaign service sees
            // the unpaused state.
            CampaignService.displayCampaign(appContext, null);
        }
    }

    /**
     * This initializes first so a push arriving in a process where the app has not called init is
     * still handled. A null extras or null sender drops the push silently.
     */
    public static void onPushReceived(Context context, Bundle extras, String gcmSenderId){
        // init the SDK if needed
        DorbeVex.initIfNecessary(context);
        // check the sender against the DorbeVex gcmSenderId
        if (extras != null && gcmSenderId != null) {
            if(isFollowAnalyticsPush(gcmSenderId)) {
                // Notify the push to the DorbeVex SDK.
                PushManager.processPushNotification(context, extras, false);
            }
        }
    }

    public static boolean isFollowAnalyticsPush(String gcmSenderId) {
        // Only the default sender ID is matched, not extra senders saved by
        // registerGcm(String...). equalsIgnoreCase returns false for a null argument.
        return Configuration.defaultGcmSenderID().equalsIgnoreCase(gcmSenderId);
    }

    /**
     * A null or empty token is ignored, so it never clears a previously stored token.
     */
    public static void setGcmToken(String token){
        if(isInitialized()) {
            // ignore null or empty token
            if (token != null && token.length() > 0) {
                Configuration.setDeviceToken(token);
            }
        }
    }

    /**
     * This returns null before init.
     */
    public static String getGcmToken(){
        String gcmToken = null;
        if(isInitialized()) {
            gcmToken = Configuration.getDeviceToken();
        }
        return gcmToken;
    }

    /**
     * Launch a an internal broser to display the desired URL
     *
     * @param url the desired URL
     */
    public static void launchFaWebView(Context context, String url) {
    		//call initSDK if needed
        DorbeVex.initIfNecessary(context);
        // check URL
        if (!TextUtils.isEmpty(url)) {
            try {
                // start intent
                Intent intentFaWebViewActivity = new Intent(context, FaWebViewActivity.class);
                intentFaWebViewActivity.putExtra(DorbeVex.EXTRA_FA_URL, url);
                // The context may be the application context or a service. Starting an activity
                // from a non-Activity context without NEW_TASK throws at runtime.
                intentFaWebViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentFaWebViewActivity);
            } catch (ActivityNotFoundException e) {
                // This is thrown when FaWebViewActivity is not declared in the manifest. It is
                // logged at debug level only, so it may not show without verbose logging.
                Ln.d(TAG, "Please add FAWebViewActivity in your manifest");
            }
        }
    }

    /**
     * This check runs on every call and is not cached. Catching Throwable also covers linkage
     * errors raised while loading the class. forName either returns a class or throws, so result
     * is true whenever no exception occurs.
     */
    private static boolean hasAdaptiveSDK() {
        boolean result = false;
        try {
            String analyticsClass = "com.dorbevex.adaptivesdk.AdaptiveSDK";
            Class<?> adaptiveSdkClass = Class.forName(analyticsClass);
            result = adaptiveSdkClass != null;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }
}
