package com.dorbevex.android;

import com.dorbevex.android.internal.utils.Ln;

class EventNameValidator {

    private static final String TAG = DorbeVex.class.getSimpleName();

    static final int MAX_SIZE_LENGTH = 255;

    /**
     * Truncate the Event name to 254 bytes if it is 255 bytes or longer
     *
     * @param eventName the name of the event
     * @return null if event name is null or empty, otherwise the possibly truncated event name.
     */
    public static String validateEventName(String eventName) {
        if (eventName == null || eventName.trim().length() == 0) {
            eventName = null;
        } else if (eventName.getBytes().length >= MAX_SIZE_LENGTH) {
            Ln.w(TAG, "Name too long; truncate name" + eventName);
            // truncate the string
            byte[] stringByte = eventName.getBytes();
            byte[] truncatedString = new byte[MAX_SIZE_LENGTH - 1];
            for (int i = 0; i < truncatedString.length; i++) {
                truncatedString[i] = stringByte[i];
            }
            eventName = new String(truncatedString);
        }
        return eventName;
    }
}
