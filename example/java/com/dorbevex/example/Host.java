package com.dorbevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of an Android device that Robolectric does not play: it runs the services the app starts
 * (an IntentService handles its intents in order), fires the alarms that are due, launches the
 * activities the app starts and idles the main looper. Its {@link Runner} gives the device an
 * ANDROID_ID before the application starts.
 */
public class Host {

    /**
     * The device's ANDROID_ID
     */
    public static final String ANDROID_ID = "4f3a9c2e81b0d657";

    /**
     * Runs the app on this host.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            sandbox.bootstrappedClass(Settings.Secure.class)
                    .getMethod("putString", sandbox.bootstrappedClass(ContentResolver.class), String.class, String.class)
                    .invoke(null, null, Settings.Secure.ANDROID_ID, ANDROID_ID);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    private final Application app;

    /**
     * Activities launched, in order
     */
    public final List<Activity> activities = new ArrayList<>();

    /**
     * Activity intents that no activity of the app handles (a browser, a store...), in order
     */
    public final List<Intent> outsideIntents = new ArrayList<>();

    public Host(Application app) {
        this.app = app;
    }

    /**
     * Run what is due until nothing is left.
     */
    public void drain() {
        boolean busy = true;
        for (int i = 0; busy; i++) {
            if (i > 10000) {
                throw new IllegalStateException("The app does not settle");
            }
            shadowOf(Looper.getMainLooper()).idle();
            busy = runNextService() || launchNextActivity() || fireDueAlarm();
        }
    }

    /**
     * Time that has passed on the wall clock beyond the real one, in milliseconds
     */
    private long wallClockOffset;

    /**
     * Let time pass, then run what is due.
     */
    public void advance(Duration duration) {
        wallClockOffset += duration.toMillis();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        drain();
    }

    @SuppressWarnings("unchecked")
    private boolean runNextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            Class<? extends Service> service = (Class<? extends Service>) load(info.serviceInfo.name);
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean launchNextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outsideIntents.add(intent);
        } else {
            activities.add(Robolectric.buildActivity((Class<? extends Activity>) load(info.activityInfo.name), intent).setup().get());
        }
        return true;
    }

    private boolean fireDueAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() + wallClockOffset : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now && alarm.operation != null) {
                alarmManager.cancel(alarm.operation);
                try {
                    alarm.operation.send();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
