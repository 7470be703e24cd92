/*
 * Checks whether the host app is set up for the SDK. It looks for an FA id in the manifest
 * meta-data or in a string resource, checks the location permissions, checks that the SDK's
 * services, receiver and activities are declared in the manifest, and looks for an optional Tune
 * SDK whose user id matches the current identifier. The same private probes feed three outputs:
 * createValidatorMessage builds an HTML summary of every check, which
 * displaySDKConfigurationCheckingInDialog shows in an AlertDialog. getErrorMessage walks the
 * required checks in a fixed order and stops at the first failure, and getWarningMessage reports
 * only a missing fine-location permission. showSDKConfigurationInLog sends both results to the
 * log, and the class keeps no state.
 */
package com.dorbevex.android.internal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.Html;
import android.text.Spanned;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.RichCampaignActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.internal.service.FollowPushService;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.service.StorageService;

import java.lang.reflect.Method;

/**
 * This class make checking in everything you need to put in your project to work with FA
 */
public class InstallationChecker {

    private static final String IID_RECEIVE_FILTER = "com.google.android.gms.iid.InstanceID";

    /**
     * Expected component names are the fully qualified names of the SDK's own classes, which is
     * what PackageManager reports for declared components, so moving or renaming these classes
     * changes what the manifest must declare.
     */
    private static final String SIGNATURE_CAMPAIGN_SERVICE = CampaignService.class.getName();
    private static final String SIGNATURE_REQUEST_SERVICE = RequestService.class.getName();
    private static final String SIGNATURE_STORAGE_SERVICE = StorageService.class.getName();
    private static final String SIGNATURE_GCM_SERVICE = FollowPushService.class.getName();
    private static final String SIGNATURE_FASDK_RECEIVER = FaSdkReceiver.class.getName();

    private static final String SIGNATURE_RICH_CAMPAIGN_ACTIVITY = RichCampaignActivity.class.getName();
    private static final String SIGNATURE_DIALOG_ACTIVITY = DialogActivity.class.getName();

    // prevent instantiation
    private InstallationChecker() {
    }

    // get message validator to represent in HTML the check in SDk configuration
    public static Spanned createValidatorMessage(Activity activity) {
        // Every probe runs against the application context; the Activity is only the source of
        // that context here.
        Context applicationContext = activity.getApplicationContext();
        Boolean hasFaid = loadFaid(applicationContext) != null;
        Boolean isCoarsePermissionDeclared = PermissionsUtils.hasCoarseLocationPermission(applicationContext);
        Boolean isStrongPermissionDeclared = PermissionsUtils.hasFineLocationPermission(applicationContext);
        Boolean hasSdkServicesDeclared = hasDeclaredSDKServices(applicationContext);
        Boolean hasSdkReceiversDeclared = hasDeclaredSDKReceivers(applicationContext);
        Boolean hasSdkActivityDeclared = hasDeclaredSDKActivities(applicationContext);
        // Either reflection probe is enough, and || skips hasTuneSDK4 whenever hasTuneSDK3 already
        // returns true.
        Boolean hasTuneSdk = hasTuneSDK3() || hasTuneSDK4();

        StringBuilder stringBuilder = new StringBuilder();
        // Three markers: ok for a passed check, ko for a failed required check, and pp for an item
        // that is optional or only limits some features.
        String ok = "\u2705";
        String ko = "\u274e";
        String pp = "\u2755";
        String lineBreak = "<br/>";

        stringBuilder.append("<b>Configuration</b>").append(lineBreak);
        // A missing FAID is shown as a hard failure, using the same loadFaid lookup that
        // getErrorMessage uses.
        stringBuilder.append(hasFaid ? ok : ko).append(" FAID is defined").append(lineBreak);

        stringBuilder.append(lineBreak).append("<b>Manifest</b>").append(lineBreak);
        stringBuilder.append(isCoarsePermissionDeclared ? ok : ko).append(" Coarse location permission").append(lineBreak);
        // Fine location gets pp instead of ko because its absence only disables geofencing, which
        // the note appended below says.
        stringBuilder.append(isStrongPermissionDeclared ? ok : pp).append(" Fine location permission");

        if (!isStrongPermissionDeclared) {
            stringBuilder.append(" (geofencing features won't work)");
        }
        stringBuilder.append(lineBreak);

        // All-or-nothing line: one missing service makes it ko without saying which one, and the
        // same holds for the receiver and activity lines below.
        stringBuilder.append(hasSdkServicesDeclared ? ok : ko).append(" SDK services are all declared");
        if (!hasSdkServicesDeclared) {
            stringBuilder.append(" (please check the documentation)");
        }
        stringBuilder.append(lineBreak);

        stringBuilder.append(hasSdkReceiversDeclared ? ok : ko).append(" SDK receivers are all declared");
        if (!hasSdkReceiversDeclared) {
            stringBuilder.append(" (please check the documentation)");
        }
        stringBuilder.append(lineBreak);

        stringBuilder.append(hasSdkActivityDeclared ? ok : ko).append(" SDK activities are all declared");
        if (!hasSdkActivityDeclared) {
            stringBuilder.append(" (please check the documentation)");
        }
        stringBuilder.append(lineBreak);

        stringBuilder.append(lineBreak).append("<b>Tune SDK </b>").append(lineBreak);
        // Tune is optional, so a failed probe is shown with pp rather than ko.
        if (hasTuneSdk) {
            stringBuilder.append(ok).append("  Tune SDK correctly set up");
        } else {
            stringBuilder.append(pp).append(" Tune SDK absent or not correctly set up (optional)");
        }

        stringBuilder.append(lineBreak).append(lineBreak);
        // The device id from DorbeVex.getDeviceId is appended directly into the HTML after the
        // bold heading.
        stringBuilder.append("<b>Fa Device ID</b>").append(lineBreak).append(DorbeVex.getDeviceId());

        // Html.fromHtml turns the bold tags and br tags into styled Spanned text, which
        // AlertDialog can show as its message.
        return Html.fromHtml(stringBuilder.toString());
    }

    /* SDK Services */
    private static boolean hasDeclaredSDKServices(Context context) {
        // Each flag starts false and turns true when a declared service name matches exactly; the
        // result is true only if all four matched, and extra services are ignored.
        boolean hasCampaignServiceDeclared = false;
        boolean hasRequestServiceDeclared = false;
        boolean hasStorageServiceDeclared = false;
        boolean hasGCMServiceDeclared = false;

        try {
            // The GET_SERVICES flag is what fills PackageInfo.services; without it the array is
            // null and the check below returns false.
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

            // services is null when the manifest declares none
            if (packageInfo.services == null) {
                return false;
            }

            for (ServiceInfo serviceInfo : packageInfo.services) {
                if (serviceInfo.name.equals(SIGNATURE_CAMPAIGN_SERVICE)) {
                    hasCampaignServiceDeclared = true;
                } else if (serviceInfo.name.equals(SIGNATURE_REQUEST_SERVICE)) {
                    hasRequestServiceDeclared = true;
                } else if (serviceInfo.name.equals(SIGNATURE_STORAGE_SERVICE)) {
                    hasStorageServiceDeclared = true;
                } else if (serviceInfo.name.equals(SIGNATURE_GCM_SERVICE)) {
                    hasGCMServiceDeclared = true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // A NameNotFoundException for the app's own package is swallowed, leaving every flag
        // false, so the method returns false.
        return hasCampaignServiceDeclared && hasRequestServiceDeclared && hasStorageServiceDeclared && hasGCMServiceDeclared;
    }

    /**
     * Reflection probe: it loads the tracker class by name, calls its static getInstance, then
     * getUserId, and returns true only if that id equals DorbeVex.getCurrentIdentifier ignoring
     * case; any exception, such as the class being absent, prints a stack trace and leaves the
     * result false.
     */
    private static boolean hasTuneSDK3() {
        boolean hasTuneSDK = false;
        try {
            Class<?> mobileAppTrackerClass = Class.forName("com.mobileapptracker.MobileAppTracker");
            Method m = mobileAppTrackerClass.getDeclaredMethod("getInstance");
            // The target is null because getInstance is invoked as a static method.
            Object mobileAppTracker = m.invoke(null);
            m = mobileAppTrackerClass.getMethod("getUserId");
            String customId = m.invoke(mobileAppTracker).toString();
            hasTuneSDK = DorbeVex.getCurrentIdentifier().equalsIgnoreCase(customId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTuneSDK;
    }


    /**
     * Same reflection approach for the com.tune.Tune class. The user id is accepted first, and the
     * Android id is compared only as a fallback. For example, with a current identifier of "ABC",
     * a user id of "abc" passes at once, while a user id of "xyz" leads to the getAndroidId
     * comparison.
     */
    private static boolean hasTuneSDK4() {
        boolean hasTuneSDK = false;
        try {

            Class<?> tuneClass = Class.forName("com.tune.Tune");
            Method m = tuneClass.getDeclaredMethod("getInstance");
            Object tuneInstance = m.invoke(null);
            m = tuneClass.getMethod("getUserId");
            String customId = m.invoke(tuneInstance).toString();
            // Set provisionally after the user id is read successfully; it is overwritten when the
            // user id differs from the current identifier.
            hasTuneSDK = true;
            if (!DorbeVex.getCurrentIdentifier().equalsIgnoreCase(customId)) {
                m = tuneClass.getMethod("getAndroidId");
                String androidId = m.invoke(tuneInstance).toString();
                hasTuneSDK = DorbeVex.getCurrentIdentifier().equalsIgnoreCase(androidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset here because the exception may come after the provisional true, for example
            // from getAndroidId, and the method must then report false.
            hasTuneSDK = false;
        }
        return hasTuneSDK;
    }

    private static boolean hasDeclaredSDKReceivers(Context context) {
        // Only one receiver is required, so the loop stops at the first exact name match.
        boolean hasDeclaredReceivers = false;
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);

            // receivers is null when the manifest declares none
            if (packageInfo.receivers == null) {
                return false;
            }

            for (ActivityInfo receiverInfo : packageInfo.receivers) {
                if (receiverInfo.name.equals(SIGNATURE_FASDK_RECEIVER)) {
                    hasDeclaredReceivers = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return hasDeclaredReceivers;
    }

    private static boolean hasDeclaredSDKActivities(Context context) {
        // Both activities must be declared; either one missing makes the method return false.
        boolean hasRichCampaignActivityDeclared = false;
        boolean hasDialogActivityDeclared = false;

        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            // activities is null when the manifest declares none
            if (packageInfo.activities == null) {
                return false;
            }

            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.equals(SIGNATURE_RICH_CAMPAIGN_ACTIVITY)) {
                    hasRichCampaignActivityDeclared = true;
                } else if (activityInfo.name.equals(SIGNATURE_DIALOG_ACTIVITY)) {
                    hasDialogActivityDeclared = true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return hasRichCampaignActivityDeclared && hasDialogActivityDeclared;
    }

    // returns the first configuration error found, or null if none
    public static String getErrorMessage(Context context) {
        // Checks run in a fixed order: FAID, then coarse location, services, receivers and
        // activities. Only the first failure is reported, and later probes are not run at all.
        // Fine location is left to getWarningMessage, and null means every required check passed.
        String result = null;
        Boolean hasFaid = loadFaid(context) != null;
        if (!hasFaid) {
            result = "FAID is not correctly define in a string. Please check documentation";
        } else {
            Boolean isCoarsePermissionDeclared = PermissionsUtils.hasCoarseLocationPermission(context);
            if (!isCoarsePermissionDeclared) {
                String message = "<uses-permission android:name=\"android.permission.ACCESS_COARSE_LOCATION\"/>";
                result = "Permission android.permission.ACCESS_COARSE_LOCATION is required by fa sdk. Add "
                        + message
                        + "in your manifest";
            } else {
                Boolean hasSDKServices = hasDeclaredSDKServices(context);

                if (!hasSDKServices) {
                    // The suggested snippet lists all four service declarations, not only the
                    // missing ones, and the push service entry includes exported set to false plus
                    // its RECEIVE intent filter.
                    String servicesDeclarations = "<service android:name=\"" + SIGNATURE_STORAGE_SERVICE + "\"/>\n" +
                            "        <service android:name=\"" + SIGNATURE_CAMPAIGN_SERVICE + "\"/>\n" +
                            "        <service android:name=\"" + SIGNATURE_REQUEST_SERVICE + "\"/>" +
                            "  <service android:name=\"" + SIGNATURE_GCM_SERVICE + "\" android:exported=\"false\">\n" +
                                "            <intent-filter>\n" +
                                "                <action android:name=\"com.google.android.c2dm.intent.RECEIVE\" />\n" +
                                "            </intent-filter>\n" +
                                "        </service>";

                    result = "These services \n " + servicesDeclarations +

                            "  are required by fa-sdk. Check the documentation to add them in your manifest";
                } else {
                    Boolean hasSDKReceivers = hasDeclaredSDKReceivers(context);
                    if (!hasSDKReceivers) {
                        // The suggested receiver snippet includes the connectivity intent filter
                        // along with the receiver's class name.
                        String receiversDeclarations = "<receiver android:name=\"" + SIGNATURE_FASDK_RECEIVER + "\">\n" +
                                "            <intent-filter>\n" +
                                "                <action android:name=\"android.net.conn.CONNECTIVITY_CHANGE\" />\n" +
                                "            </intent-filter>\n" +
                                "        </receiver>";

                        result = "This receivers \n " + receiversDeclarations

                                +
                                "  and these actions are required by fa-sdk. Check the documentation to add them in your manifest";
                    } else {
                        Boolean hasSDKActivities = hasDeclaredSDKActivities(context);

                        if (!hasSDKActivities) {
                            // Both activity declarations are suggested, each with its
                            // configChanges setting, and the dialog activity also gets its
                            // translucent theme.
                            String activitiesDeclarations =
                                    "  <!-- FOLLOW SDK ACTIVITIES -->\n" +
                                            "        <activity\n" +
                                            "                android:name=\"" + SIGNATURE_RICH_CAMPAIGN_ACTIVITY + "\"\n" +
                                            "                android:configChanges=\"keyboardHidden|orientation\"/>\n" +
                                            "        <activity\n" +
                                            "                android:name=\"" + SIGNATURE_DIALOG_ACTIVITY + "\"\n" +
                                            "                android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"\n" +
                                            "                android:configChanges=\"keyboardHidden|orientation\"/>";

                            result = "These activities \n " + activitiesDeclarations
                                      +
                                    "  are required by fa-sdk. Check the documentation to add  theme in your manifest";
                        }
                    }
                }
            }
        }

        return result;
    }

    // load the FA id from the manifest meta-data, falling back to the "faid" string resource
    private static String loadFaid(Context context) {
        // The manifest meta-data entry "FAID" is tried first; any exception there, including a
        // missing metaData bundle, is swallowed and leaves faid null.
        String faid = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            faid = appInfo.metaData.getString("FAID");
        } catch (Exception ignore) {
            // The exception is not displayed
            // it's check by the SDK and a warning is pushed if the app id was not found
        }
        // The string resource named "faid" is used only when the meta-data gave nothing. A missing
        // resource gives id 0, and getString(0) throws, which lands in the catch, logs the
        // manifest hint and returns null.
        if (faid == null) {
            try {
                int faidResId = context.getResources().getIdentifier("faid", "string", context.getPackageName());
                faid = context.getString(faidResId);
            } catch (Exception ignore) {
                String content = "  <meta-data android:name=\"FAID\" " +
                        "android:value=\"FAID VALUE\" />";
                Ln.e(DorbeVex.class.getSimpleName(), "Please insert this line in your manifest inside application tag : " + content);
                faid = null;
            }
        }
        return faid;
    }

    /**
     * Independent of getErrorMessage; returns a message only when fine location is missing and
     * null otherwise, because only geofencing needs that permission.
     */
    public static String getWarningMessage(Context context) {
        String result = null;

        boolean hasFineLocationPermission = PermissionsUtils.hasFineLocationPermission(context);

        if (!hasFineLocationPermission) {
            String message = "<uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\"/>";
            result = "Geofencing need permission android.permission.ACCESS_FINE_LOCATION to work. Add  "
                    + message
                    + "in your manifest if you use geofencing";
        }

        return result;
    }

    public static void showSDKConfigurationInLog(Context context) {
        // The error and the warning are computed separately, so one call can log both, only one of
        // them, or nothing when both are null.
        String errorMessage = getErrorMessage(context);
        if (errorMessage != null) {
            Ln.e(DorbeVex.class.getSimpleName(), errorMessage);
        }

        String warningMessage = getWarningMessage(context);
        if (warningMessage != null) {
            Ln.w(DorbeVex.class.getSimpleName(), warningMessage);
        }
    }

    public static void displaySDKConfigurationCheckingInDialog(Activity activity) {
        // AlertDialog.Builder needs an Activity context, which is why this method takes an
        // Activity; no buttons are set, so the dialog has only the message and the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("FA SDK Integration Check");
        builder.setMessage(createValidatorMessage(activity));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
