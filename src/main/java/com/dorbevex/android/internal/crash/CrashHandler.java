/*
 * Handles uncaught exceptions: it writes each crash as a SYSTEM log named "FALogNameCrash" whose
 * details hold a JSON report with report, crash and system sections. It then passes the exception
 * on to the earlier handler only if no frame of the throwable's own stack trace belongs to the
 * com.dorbevex.android package. The JSON is built from the thread's throwable, Runtime memory
 * figures, Build constants and the ActivityManager's list of running processes.
 */
package com.dorbevex.android.internal.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.utils.DateUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = DorbeVex.class.getName();

    /**
     * The handler to chain to. When it is null the exception stops here after being logged.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler exceptionHandler, Context context) {
        this.context = context;
        this.previousHandler = exceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Ln.e(TAG, "New crash detected", ex);
        logThrowable(thread, ex);
        // Only the top-level throwable's own frames are scanned, not those of its causes. One
        // matching frame is enough, though the loop still visits every frame.
        boolean concernsFaLib = false;
        if (ex.getStackTrace() != null)
        {
            for (StackTraceElement st : ex.getStackTrace())
            {
                if (st.getClassName() != null && st.getClassName().startsWith("com.dorbevex.android"))
                {
                    concernsFaLib = true;
                }
            }
        }

        // An exception with a frame from this package is logged but not passed to the earlier
        // handler.
        if (!concernsFaLib && this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * If the JSON cannot be built, only an error line is written and no crash log is recorded.
     * uncaughtException still goes on to the forwarding check.
     */
    private void logThrowable(Thread thread, Throwable ex) {
        try {
            JSONObject jsonObject = getCrashDetail(thread, ex);
            Details details = new Details(jsonObject);
            Hub.getLogManager().log(LogType.SYSTEM, "FALogNameCrash", details);
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot compile crash information", e);
        }
    }

    /**
     * The top-level keys are report, crash and system. process_name is looked up twice and appears
     * in both report and system.
     */
    private JSONObject getCrashDetail(Thread thread, Throwable ex) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONObject report = new JSONObject();
        report.put("type", "standard");
        report.put("process_name", getProcessName());
        report.put("timestamp", getTimeStamp());
        jsonObject.put("report", report);

        JSONObject crash = new JSONObject();
        crash.put("diagnosis", getDiagnosis(ex));

        JSONObject error = new JSONObject();
        error.put("type", ex.getClass().getName());

        crash.put("error", error);
        jsonObject.put("crash", crash);

        JSONObject system = new JSONObject();
        system.put("jailbroken", Configuration.isJailbroken());
        system.put("process_name", getProcessName());
        system.put("memory", getMemoryUsage());
        system.put("system_name", "Android");
        system.put("process_id", android.os.Process.myPid());
        system.put("machine", Build.DEVICE);
        system.put("os_version", Build.VERSION.RELEASE);
        system.put("model", Build.MODEL);
        system.put("cpu_arch", Build.CPU_ABI);
        system.put("kernel_version", System.getProperty("os.version"));
        system.put("boot_time", getBootTime());
        jsonObject.put("system", system);

        return jsonObject;
    }

    /**
     * Matches this process's pid against the running app processes. It returns an empty string if
     * none matches.
     */
    private String getProcessName() {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        return processName;
    }

    private String getTimeStamp() {
        Date currentTime = new Date();
        return new DateUtils().convertDateTimeToString(currentTime);
    }

    private String getDiagnosis(Throwable ex) {
        // String concatenation turns a null message into the text "null", so the result still
        // starts with "null - ".
        return ex.getMessage() + " - " + Log.getStackTraceString(ex);
    }

    /**
     * Values are bytes: free is the unused part of the heap already allocated, usable is the
     * allocated heap, and size is the most the VM will try to use.
     */
    private JSONObject getMemoryUsage() throws JSONException {
        Runtime runtime = Runtime.getRuntime();

        JSONObject memoryUsage = new JSONObject();
        memoryUsage.put("free", runtime.freeMemory());
        memoryUsage.put("usable", runtime.totalMemory());
        memoryUsage.put("size", runtime.maxMemory());

        return memoryUsage;
    }

    /**
     * Boot time is the wall clock minus the time elapsed since boot. For example, 1,000,000 ms now
     * with 400,000 ms elapsed gives a boot time of 600,000 ms.
     */
    private String getBootTime() {
        Date bootTime = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        return new DateUtils().convertDateTimeToString(bootTime);
    }
}
