package com.dorbevex.android;

import android.content.Context;

import java.util.Map;

/**
 * Callbacks for clicks on push and in app messages.
 */
public interface MessageHandler {

	public static final String EXTRA_DEEPL_LINKING_UR_KEY = "com.followapp.extra.deeplinking.url";

	/**
	 * Method used when a push message is clicked.
	 *
	 * @param context the context
	 * @param message text of the message
	 * @param extras  extra data
	 */
	public void onPushMessageClicked(Context context, String message, Map<String, String> extras);

	/**
	 * Method used when a push message is clicked.
	 *
	 * @param context the context
	 * @param extras  extra data
	 */
	public void onPushMessageClicked(Context context, Map<String, String> extras);

	/**
	 * Method used when an in app message is clicked.
	 *
	 * @param context the context
	 * @param message text of the message
	 * @param extras  extra data
	 */
	public void onInAppMessageClicked(Context context, String message, Map<String, String> extras);

}
