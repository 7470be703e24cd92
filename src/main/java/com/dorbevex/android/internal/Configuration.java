package com.dorbevex.android.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.NotificationsUtils;
import com.dorbevex.android.internal.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class is used to store Follow API data
 */
public enum Configuration {

    INSTANCE;

    public static interface ConfigurationChangeListener {
        void onCanCollectLocationLogsChanged(boolean canCollectLocationLogs);
    }

    private boolean init = false;

    /*
     * SDK configuration
     */
    /**
     * @return
     *          Request timeout delay in milliseconds
     */
    public static final int getRequestTimeout() {
        return DorbeVexSettings.REQUEST_TIMEOUT;
    }

    /**
     * @return
     *          Request retries count
     */
    public static final int getRequestRetryCount() {
        return DorbeVexSettings.REQUEST_RETRY_VALUE;
    }

    public void addListener(ConfigurationChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigurationChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Initialize Configuration with Context
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Only the first context is kept and later calls are ignored. Every method that reads
        // settings or context requires this to have run first.
        if (!INSTANCE.init) {
            INSTANCE.context = context;
            INSTANCE.settings = INSTANCE.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            INSTANCE.init = true;
        }
    }

    private final static String KEY_LOCAL_DEVICE_ID = "com.followanalytics.android.device_id";

    private static final String CUSTOMER_ID = "customer_id";

    private static final String IDIOM_TABLET = "tablet";
    private static final String IDIOM_PHONE = "phone";
    private static final String IDIOM_WEARABLE = "wearable";

    /**
     * Identifier passed by the client application at init
     */
    private String dorbeVexId;

    private Context context;

    private static final String PREFS_NAME = "dorbevex_preferences";

    private SharedPreferences settings;

    private final static String SDK_VERSION = "4.3.3";

    /**
     * Constant for Android
     */
    private static final String DORBEVEX_SDK_PLATFORM = "Android";

    private final static String SETTING_APP_LAUNCH_COUNT = "app_launch_count";

    /**
     * Session duration
     */
    private int sessionDuration = DorbeVexSettings.DEFAULT_SESSION_DURATION;

    public static synchronized void setDorbeVexId(String faid) {
        INSTANCE.dorbeVexId = faid;
    }

    public static synchronized String getDorbeVexId() {
        return INSTANCE.dorbeVexId;
    }

    /**
     * @return The Gcm Sender Id
     */
    public static String getGcmSenderId() {
        return INSTANCE.settings.getString(SETTING_SENDER_ID, DorbeVexSettings.GCM_SENDER_ID);
    }

    /**
     * Stores a new Gcm Sender Id
     *
     * @param senderId (String) The GCM Sender ID
     */
    public static void saveGcmSenderId(String senderId) {
        // Null falls back to the default sender id, so the key is never removed through this path.
        if (null == senderId) {
            senderId = DorbeVexSettings.GCM_SENDER_ID;
        }
        INSTANCE.savePreference(SETTING_SENDER_ID, senderId);
    }

    public static void sendLocationAuthorization(String title, String message, String messageYes, String messageNo, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the choice is stored. Cancelling it without
                // pressing a button stores nothing, so the previous authorization stays in effect.
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        setCollectLocationLogsAuthorization(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        setCollectLocationLogsAuthorization(false);
                        break;
                }

            }
        };
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(messageYes, dialogClickListener)
                .setNegativeButton(messageNo, dialogClickListener);
        builder.create().show();
    }

    public static void sendLogAuthorization(String title, String message, String messageYes, String messageNo, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog without pressing a button leaves the stored log
                // authorization unchanged.
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        setCollectLogsAuthorization(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        setCollectLogsAuthorization(false);
                        break;
                }
            }
        };
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(messageYes, dialogClickListener)
                .setNegativeButton(messageNo, dialogClickListener);
        builder.create().show();
    }

    public static void pushAuthorization(String title, String message, String messageYes, String messageNo, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog without pressing a button leaves push authorization
                // unchanged and triggers no token sync.
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        setPushAuthorization(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        setPushAuthorization(false);
                        break;
                }
            }
        };
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(messageYes, dialogClickListener)
                .setNegativeButton(messageNo, dialogClickListener);
        builder.create().show();
    }

    /**
     * @return <code>true</code> if the application is compiled in debug mode, <code>false</code> otherwise
     */
    public static boolean isApplicationInDebug() {
        // Reads the debuggable flag of the installed application, not a build constant of this
        // library.
        return ((INSTANCE.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     *
     * @return Duration in seconds, after which a new session will be created
     */
    public static float getSessionTimeout() {
        // The int session duration is widened to float.
        return getMaximumBackgroundTimeWithinSession();
    }

    /**
     *
     * @return SDK version
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Returns the platform name
     *
     * @return platform name
     */
    public static String getSdkPlatform() {
        return DORBEVEX_SDK_PLATFORM;
    }

    /**
     *
     * @return Current timezone offset in seconds
     */
    public static int getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        // The offset includes daylight saving at the current instant. For example, UTC+2 is
        // 7,200,000 ms, which gives 7200 seconds.
        return tz.getOffset(new Date().getTime()) / 1000;
    }

    /**
     *
     * @return Maximum duration within which a session can be paused/resumed
     */
    public static int getMaximumBackgroundTimeWithinSession() {
        return INSTANCE.sessionDuration;
    }

    /**
     * Sets duration in seconds, after which a new session will be created
     *
     * @param sessionTimeout Timeout between resume and pause, which will result in a new session
     */
    public static void setMaximumBackgroundTimeWithinSession(int sessionTimeout) {
        INSTANCE.sessionDuration = sessionTimeout;
    }

    /**
     * @return The User ID
     */
    public static String getUserId() {
        return INSTANCE.settings.getString(CUSTOMER_ID, null);
    }

    /**
     * Stores a new User ID
     *
     * @param userId (String) Customer ID
     */
    public static void saveUserId(String userId) {
        INSTANCE.savePreference(CUSTOMER_ID, userId);
    }

    /**
     * @return Boolean value indicating whether log upload is authorized for the current user
     */
    public static boolean getCollectLogsAuthorization() {
        return INSTANCE.settings.getBoolean(SETTING_COLLECT_LOGS_AUTHORIZATION, DorbeVexSettings.DEFAULT_COLLECT_LOGS_AUTHORIZATION);
    }

    private final List<ConfigurationChangeListener> listeners = new ArrayList<ConfigurationChangeListener>();

    /**
     * Stores a new log upload authorization value for the current user
     *
     * @param collectLogsAuthorization (Boolean) Authorization
     */
    public static void setCollectLogsAuthorization(boolean collectLogsAuthorization) {
        // Location logs need both this flag and the location flag. Changing this flag alone can
        // therefore flip canCollectLocationLogs(), so it is sampled before and after the save.
        // Listeners hear only a real change.
        boolean oldCanCollectLocationLogs = canCollectLocationLogs();
        INSTANCE.savePreference(SETTING_COLLECT_LOGS_AUTHORIZATION, collectLogsAuthorization);
        boolean newCanCollectLocationLogs = canCollectLocationLogs();

        if (oldCanCollectLocationLogs != newCanCollectLocationLogs) {
            triggerOnCanCollectLocationLogsChanged(newCanCollectLocationLogs);
        }
        String log = collectLogsAuthorization ? "FALogNameUserOptedIn"
                : "FALogNameUserOptedOut";
        Hub.getLogManager().log(LogType.AUTOMATIC, log);
    }

    /**
     * @return Boolean value indicating whether location log collection is authorized for the current user
     */
    public static boolean getCollectLocationLogsAuthorization() {
        return INSTANCE.settings.getBoolean(SETTING_COLLECT_LOCATION_LOGS_AUTHORIZATION, DorbeVexSettings.DEFAULT_COLLECT_LOCATION_LOGS_AUTHORIZATION);
    }

    /**
     * Stores a new location log collection authorization value for the current user
     *
     * @param collectLocationLogsAuthorization (Boolean) Authorization
     */
    public static void setCollectLocationLogsAuthorization(boolean collectLocationLogsAuthorization) {
        boolean oldCanCollectLocationLogs = canCollectLocationLogs();
        INSTANCE.savePreference(SETTING_COLLECT_LOCATION_LOGS_AUTHORIZATION, collectLocationLogsAuthorization);
        boolean newCanCollectLocationLogs = canCollectLocationLogs();

        if (oldCanCollectLocationLogs != newCanCollectLocationLogs) {
            triggerOnCanCollectLocationLogsChanged(newCanCollectLocationLogs);
        }
    }

    private static void triggerOnCanCollectLocationLogsChanged(boolean canCollectLocationLogs) {
        // Listeners run synchronously on the caller's thread while the list is iterated directly.
        // A callback must not add or remove listeners.
        for (ConfigurationChangeListener listener : INSTANCE.listeners) {
            listener.onCanCollectLocationLogsChanged(canCollectLocationLogs);
        }
    }

    public static boolean canCollectLocationLogs() {
        return getCollectLogsAuthorization() && getCollectLocationLogsAuthorization();
    }

    public static boolean canCollectLogs() {
        return getCollectLogsAuthorization();
    }

    /**
     * @return Boolean value indicating whether push notifications are authorized for the current user
     */
    public static boolean getPushAuthorization() {
        // push authorization is based on SDK AND system settings
        boolean sdkPushAuthorization = INSTANCE.settings.getBoolean(SETTING_PUSH_AUTHORIZATION, DorbeVexSettings.DEFAULT_PUSH_AUTHORIZATION);
        // Returns false when the system has notifications turned off for the app, even if the SDK
        // flag is true.
        boolean isNotificationEnabled = NotificationsUtils.isNotificationEnabled(INSTANCE.context);

        return sdkPushAuthorization && isNotificationEnabled;
    }

    /**
     * Stores a new push authorization value for the current user
     * Automatically uploads device token if necessary
     *
     * @param pushAuthorization (Boolean) Authorization
     */
    @SuppressLint("CommitPrefEdits")
	public static void setPushAuthorization(boolean pushAuthorization) {
        boolean oldAuth = INSTANCE.settings.getBoolean(SETTING_PUSH_AUTHORIZATION, DorbeVexSettings.DEFAULT_PUSH_AUTHORIZATION);
        // A write happens only on a real change, so repeating the current value does not reset the
        // sent flag or trigger a token sync.
        if (oldAuth != pushAuthorization) {
            SharedPreferences.Editor editor = INSTANCE.settings.edit();
            editor.putBoolean(SETTING_PUSH_AUTHORIZATION, pushAuthorization);
            // Clearing the sent flag makes syncPushToken upload the token again, so the server
            // learns the new authorization.
            editor.putBoolean(SETTING_DEVICE_TOKEN_SENT, false);
            PrefsUtils.commitOrApply(editor);

            // Try to send push token if required
            RequestService.syncPushToken(INSTANCE.context);
        }
    }

    /**
     * @return The Device Token
     */
    @SuppressLint("CommitPrefEdits")
	public synchronized static String getDeviceToken() {
        // Ensure that token is not obsolete (build number changed)
        int buildNumber = INSTANCE.settings.getInt(SETTING_DEVICE_TOKEN_VERSION, Integer.MIN_VALUE);
        // A missing stored version defaults to Integer.MIN_VALUE, which never equals a real
        // versionCode or the -1 fallback. A token saved before versions were stored, or under an
        // older build, is therefore wiped along with its version and sent flag, and null is
        // returned.
        int currentBuildNumber = getBuildNumber();
        if (buildNumber != currentBuildNumber) {
            Ln.d(TAG, "Build number changes (previous : " + buildNumber + " - current : " + currentBuildNumber + ")");
            // If on new version than last defined token value, ignore any old token

            // Remove old token values
            SharedPreferences.Editor editor = INSTANCE.settings.edit();
            editor.remove(SETTING_DEVICE_TOKEN);
            editor.remove(SETTING_DEVICE_TOKEN_VERSION);
            editor.remove(SETTING_DEVICE_TOKEN_SENT);
            PrefsUtils.commitOrApply(editor);
        }
        return INSTANCE.settings.getString(SETTING_DEVICE_TOKEN, null);

    }

    public synchronized static boolean isDeviceTokenSent() {
        return INSTANCE.settings.getBoolean(SETTING_DEVICE_TOKEN_SENT, false);
    }

    public synchronized static void setDeviceTokenSent(boolean deviceTokenSent) {
        INSTANCE.savePreference(SETTING_DEVICE_TOKEN_SENT, deviceTokenSent);
    }

    /**
     * Stores a new Device Token
     *
     * @param deviceToken Token to save
     */
    @SuppressLint("CommitPrefEdits")
	public synchronized static void setDeviceToken(String deviceToken) {
        // Make sure the token has changed or if is older than one hour
        String deviceTokenToReplace = INSTANCE.settings.getString(SETTING_DEVICE_TOKEN, null);
        long lastTokenUploadDate = INSTANCE.settings.getLong(SETTING_DEVICE_TOKEN_LAST_UPLOAD, 0);
        long oneHourInMillis = 60 * 60 * 1000;
        long now = System.currentTimeMillis();

        // The token is stored again when it differs from the saved one, or when more than an hour
        // has passed since the last store. For example, a store at 10:00:00 lets the same token
        // through again only after 11:00:00.
        if (!deviceToken.equals(deviceTokenToReplace) || ((deviceToken != null) && (deviceTokenToReplace == null)) || ((deviceToken != null) && (now > lastTokenUploadDate + oneHourInMillis)) ) {
            SharedPreferences.Editor editor = INSTANCE.settings.edit();
            editor.putString(SETTING_DEVICE_TOKEN, deviceToken);
            editor.putInt(SETTING_DEVICE_TOKEN_VERSION, getBuildNumber());
            editor.putLong(SETTING_DEVICE_TOKEN_LAST_UPLOAD, now);
            // Clearing the sent flag makes the sync call below upload the new token instead of
            // treating it as already sent.
            editor.putBoolean(SETTING_DEVICE_TOKEN_SENT, false);
            PrefsUtils.commitOrApply(editor);

            // Try to send push token if required
            RequestService.syncPushToken(INSTANCE.context);
        }
    }

    /**
     * @return Unique device Identifier
     */
    public static String getDeviceId() {
        String localDeviceId = INSTANCE.settings.getString(KEY_LOCAL_DEVICE_ID, null);
        // A blank stored value counts as missing. ANDROID_ID is read once and persisted, so later
        // calls return the stored copy. If ANDROID_ID is null, savePreference removes the key and
        // the lookup repeats next time.
        if (localDeviceId == null || localDeviceId.trim().length() == 0) {
            localDeviceId = Settings.Secure.getString(INSTANCE.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            INSTANCE.savePreference(KEY_LOCAL_DEVICE_ID, localDeviceId);
        }
        return localDeviceId;
    }

    /**
     *
     * @return Device vendor
     */
    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    /**
     * @return Device model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return Android OS version
     */
    public static String getOs() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return Language code
     */
    public static String getLang() {
        return INSTANCE.context.getResources().getConfiguration().locale.toString();
    }

    /**
     * @return MCC value
     */
    public static String getMcc() {
        // The platform reports 0 when the MCC is undefined, and it is returned as "0".
        return Integer.toString(INSTANCE.context.getResources().getConfiguration().mcc);
    }

    /**
     * @return MNC value
     */
    public static String getMnc() {
        // The platform reports 0 when the MNC is undefined, and it is returned as "0".
        return Integer.toString(INSTANCE.context.getResources().getConfiguration().mnc);
    }

    /**
     *
     * @return is device rooted
     */
    public static boolean isJailbroken() {
        boolean rooted = false;
        try
        {
            String[] listOfRootedFiles = {"/system/bin/su","/system/xbin/su","/sbin/su",
                    "/system/su","/system/bin/.ext/.su","/system/usr/we-need-root/su-backup",
                    "/system/xbin/mu","/system/app/Superuser.apk"};
            for (int i=0; i< listOfRootedFiles.length; i++) {
                rooted = rooted || new File(listOfRootedFiles[i]).exists();
            }
        }
        catch (Throwable t)
        {
            // Any failure while probing the file system, including a security exception, reports
            // the device as not rooted.
            rooted = false;
        }
        return rooted;

    }

    /**
     *
     * @return the package name of the app
     */
    public static String getBundleId() {
        return INSTANCE.context.getPackageName();
    }

    /**
     *
     * @return the versionName from manifest or <code>null</code> if not found
     */
    public static String getBundleVersionName() {
        PackageInfo pi = INSTANCE.getPackageInfo();
        return pi != null ? pi.versionName : null;
    }

    /**
     * @return the versionCode from manifest
     */
    public static int getBuildNumber() {
        PackageInfo pi = INSTANCE.getPackageInfo();
        // Returns -1 when package info cannot be loaded.
        return pi != null ? pi.versionCode : -1;
    }

    /**
     *
     * @return phone, tablet or wearable
     */
    public static String getInterfaceIdiom() {
        // The first result is kept in memory for the life of the process and is not recomputed.
        String ret = INSTANCE.interfaceIdiom != null ? INSTANCE.interfaceIdiom : INSTANCE.determineInterfaceIdiom();
        INSTANCE.interfaceIdiom = ret;
        return ret;
    }

    private String interfaceIdiom;

    /**
     * Update by SDK The number of times an user has launched the app
     *
     * @return number of launches
     */
    public static int getAppLaunchCount() {
        int appLaunchCount = INSTANCE.settings.getInt(SETTING_APP_LAUNCH_COUNT, 0);
        return appLaunchCount;
    }

    /**
     *
     * Increase the app launch count by one.
     */
    public static void incrementAppLaunchCount() {
        // Starts from 0 when nothing is stored, so the first call stores 1.
        int appLaunchCount = getAppLaunchCount() + 1;
        INSTANCE.savePreference(SETTING_APP_LAUNCH_COUNT, appLaunchCount);
    }

    private static final String TAG = DorbeVex.class.getName();

    private PackageInfo packageInfo = null;

    private synchronized PackageInfo getPackageInfo() {
        // A null result, meaning the package was not found, is not cached. The lookup is retried
        // on the next call.
        if (packageInfo == null) {
            packageInfo = loadPackageInfo();
        }

        return packageInfo;
    }

    /**
     * Loads application package information
     *
     * @return the package information or <code>null</code> if not found
     */
    private PackageInfo loadPackageInfo() {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            Ln.e(TAG, "cannot load version name", e);
            return null;
        }
    }

    private static final float TABLET_THRESHOLD = 6;

    private String determineInterfaceIdiom() {

        try {
            // Compute the screen physical diagonal
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float x = dm.widthPixels / dm.xdpi;
            float y = dm.heightPixels / dm.ydpi;
            // Physical diagonal in inches. For example, 1200x1920 px at 224 dpi gives 5.36 by 8.57
            // inches, a diagonal of about 10.1, which makes it a tablet.
            double diag = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

            if (diag >= TABLET_THRESHOLD) {
                return IDIOM_TABLET;
            }
            else if (isWearable()) {
                return IDIOM_WEARABLE;
            }
        } catch (Exception e) {
            Ln.e(TAG, "An issue occured when determining idioms", e);
        }

        return IDIOM_PHONE;
    }

    public static String defaultGcmSenderID() {
        return DorbeVexSettings.GCM_SENDER_ID;
    }

    /*
     * Settings
     */
    private static final String SETTING_COLLECT_LOGS_AUTHORIZATION = "collect_logs_authorization";
    private static final String SETTING_COLLECT_LOCATION_LOGS_AUTHORIZATION = "collect_location_logs_authorization";
    private static final String SETTING_PUSH_AUTHORIZATION = "push_authorization";
    private static final String SETTING_DEVICE_TOKEN = "device_token";
    private static final String SETTING_DEVICE_TOKEN_VERSION = "device_token_version";
    private static final String SETTING_DEVICE_TOKEN_SENT = "device_token_sent";
    private static final String SETTING_DEVICE_TOKEN_LAST_UPLOAD = "device_token_last_upload";
    private static final String SETTING_SENDER_ID = "sender_id";
    private static final String SETTING_CAMPAIGN_ENABLE = "com.followanalytics.campaign.enable";

    @SuppressLint("CommitPrefEdits")
	private void savePreference(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        // Storing null removes the key, so the getter's default applies afterwards. For getUserId
        // that default is null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        PrefsUtils.commitOrApply(editor);
    }

    @SuppressLint("CommitPrefEdits")
	private void savePreference(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        PrefsUtils.commitOrApply(editor);
    }

    @SuppressLint("CommitPrefEdits")
	private void savePreference(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        PrefsUtils.commitOrApply(editor);
    }

    @SuppressLint("CommitPrefEdits")
	private void deletePreference(String key) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        PrefsUtils.commitOrApply(editor);
    }


    /**
     * Kept only in memory. It is false at every process start and is not persisted.
     */
    private static boolean pauseCampaignDisplay;

    public static void setPauseCampaignDisplay(boolean pause){
        pauseCampaignDisplay = pause;
    }

    public static boolean shouldPauseCampaign() {
        return pauseCampaignDisplay;
    }

    /**
     *
     * @return true if device is Wearable. Android only
     */
    public static boolean isWearable() {
        boolean isWearable = false;
        try {
            // Any failure of the feature lookup is treated as not wearable.
            isWearable = INSTANCE.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
        } catch (Exception e) {
        }
        return isWearable;
    }

    /**
     * Use this method to determine if a campaign is enabled.
     * @return
     * A boolean <code>true</code> if a campaign is enabled, <code>false</code> otherwise.
     */
    public static boolean isCampaignEnabled() {
        // Returns true before init, when settings is still null, and when nothing has been stored.
        return INSTANCE == null || INSTANCE.settings == null || INSTANCE.settings.getBoolean(SETTING_CAMPAIGN_ENABLE, true);
    }

    /**
     * A static method to enable/disable a campaign.
     * @param enable
     * A boolean, <code>false</code> will disable any campaign, <code>true</code> will enable a campaign.
     * By default this value is <code>true</code>.
     */
    public static void setCampaignEnabled(boolean enable) {
        // Ignored before init, so the value set here is lost if Configuration has not been
        // initialised.
        if (INSTANCE != null && INSTANCE.settings != null) {
            INSTANCE.savePreference(SETTING_CAMPAIGN_ENABLE, enable);
        }
    }
}
