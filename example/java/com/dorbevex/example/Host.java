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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of an Android device that Robolectric does not play: it runs the services the app starts
 * (an IntentService handles its intents in order), fires the alarms that are due, launches the
 * activities the app starts, destroys those that finish, and idles the main looper. Its {@link Runner} gives the device an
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
            // The sandbox loads its own copy of the Android classes, so the value is put through
            // the sandbox's Settings.Secure. Doing it in the test's own copy would leave the app's
            // ANDROID_ID unset. The resolver argument is null.
            sandbox.bootstrappedClass(Settings.Secure.class)
                    .getMethod("putString", sandbox.bootstrappedClass(ContentResolver.class), String.class, String.class)
                    .invoke(null, null, Settings.Secure.ANDROID_ID, ANDROID_ID);
            // The id is put before the default setup runs, so it is already there when the
            // application starts.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    private final Application app;

    /**
     * Activities launched, in order
     */
    public final List<Activity> activities = new ArrayList<>();

    /**
     * Controllers of the activities launched and not destroyed yet, in order
     */
    public final List<ActivityController<? extends Activity>> running = new ArrayList<>();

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
        // After 10000 rounds the drain fails instead of looping forever. This catches an app that
        // keeps starting services, activities or alarms.
        for (int i = 0; busy; i++) {
            if (i > 10000) {
                throw new IllegalStateException("The app does not settle");
            }
            // Idling first runs the broadcasts and posted work left by the previous step, before
            // the next start is looked for.
            shadowOf(Looper.getMainLooper()).idle();
            // The || stops at the first step that acts, so each round does one thing. Services
            // come before activities, then destroys, then alarms, and the looper idles between
            // steps.
            busy = runNextService() || launchNextActivity() || destroyFinishedActivity() || fireDueAlarm();
        }
    }

    /**
     * Let time pass: the main looper runs what falls due, and the alarms set that fall due fire,
     * in order. The wall clock of the app is the real one: an alarm the app sets meanwhile
     * fires when it is really due.
     */
    public void advance(Duration duration) {
        drain();
        // idleFor moves the Robolectric clock, which elapsed-realtime alarms compare against. The
        // wall clock is real, so RTC alarms are due up to the real time plus the duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        long horizon = System.currentTimeMillis() + duration.toMillis();
        // The due alarms are collected first, because firing cancels each one and changes the
        // scheduled list while it would be iterated.
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : getAlarms().getScheduledAlarms()) {
            if (isDue(alarm, horizon)) {
                due.add(alarm);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
            // An alarm fired earlier in this loop may have cancelled or replaced this one, and
            // then it is skipped.
            if (getAlarms().getScheduledAlarms().contains(alarm)) {
                fire(alarm);
                drain();
            }
        }
        drain();
    }

    @SuppressWarnings("unchecked")
    private boolean runNextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        // An intent that resolves to no service is dropped, yet it still counts as progress.
        if (info != null) {
            Class<? extends Service> service = (Class<? extends Service>) load(info.serviceInfo.name);
            if (IntentService.class.isAssignableFrom(service)) {
                // Each start runs on a fresh IntentService instance: it is created, handles the
                // one intent, then is destroyed.
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
            } else {
                // startCommand takes flags 0 and start id 1.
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
        // An intent that resolves to nothing, or to another package, is recorded and not launched.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outsideIntents.add(intent);
        } else {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) load(info.activityInfo.name), intent).setup();
            running.add(controller);
            activities.add(controller.get());
        }
        return true;
    }

    private boolean destroyFinishedActivity() {
        // Removing from the list inside the for-each works only because the method returns right
        // after. Going on with the loop would throw ConcurrentModificationException.
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get().isFinishing()) {
                running.remove(controller);
                controller.pause().stop().destroy();
                return true;
            }
        }
        return false;
    }

    private boolean fireDueAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : getAlarms().getScheduledAlarms()) {
            if (isDue(alarm, System.currentTimeMillis())) {
                fire(alarm);
                return true;
            }
        }
        return false;
    }

    private static boolean isDue(ShadowAlarmManager.ScheduledAlarm alarm, long wallClock) {
        boolean onWallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
        // Alarms without a PendingIntent are never due. RTC types compare with the wall clock, the
        // others with elapsed realtime.
        return alarm.operation != null && alarm.getTriggerAtMs() <= (onWallClock ? wallClock : SystemClock.elapsedRealtime());
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // The alarm is cancelled before it is sent, so it does not fire again. An alarm the
        // receiver sets anew is kept.
        try {
            alarm.operation.send();
        } catch (Exception e) {
            // A cancelled PendingIntent fails the test.
            throw new IllegalStateException(e);
        }
    }

    private ShadowAlarmManager getAlarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
