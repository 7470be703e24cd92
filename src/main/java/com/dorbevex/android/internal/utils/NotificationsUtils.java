package com.dorbevex.android.internal.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    private NotificationsUtils() {
    }

    /**
     * @param context the context
     * @return whether the system lets the application show notifications
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
