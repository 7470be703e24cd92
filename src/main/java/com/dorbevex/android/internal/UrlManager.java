/*
 * Builds the service's endpoint URLs from a protocol, a host suffix and a per-deployment
 * subdomain, all held in one static instance. init or setCustomURL loads the shared preferences
 * along with the saved protocol and host. The URL getters then read the subdomain from those same
 * preferences under KEY_SUB_DOMAIN. Getters that need the subdomain return null until it is
 * stored, while the deployment URL on the auth host needs none.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PrefsUtils;

import java.net.URL;

public class UrlManager {

	private static final String KEY_HOST = "com.dorbevex.prefs.key_host";
	private static final String KEY_PROTOCOL = "com.dorbevex.prefs.key_protocol";
	public static final String KEY_SUB_DOMAIN = "com.dorbevex.prefs.DOMAIN_URL";

	private String host = ".follow-apps.com";
	private String protocol = "https";

	private SharedPreferences prefs;

	private UrlManager(){}

	private static final UrlManager instance = new UrlManager();

	public static void init(Context context){
		instance.prefs = context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE);
		instance.host = instance.prefs.getString(KEY_HOST, ".follow-apps.com");
		instance.protocol = instance.prefs.getString(KEY_PROTOCOL, "https");
		// Resets both fields together, so protocol and host are never left half default and half
		// custom.
		if(instance.protocol == null || instance.host == null){
			instance.host = ".follow-apps.com";
			instance.protocol = "https";
		}
	}

	public static void setCustomURL(Context context, String protocol, String host){
		instance.host = host;
		instance.protocol = protocol;
		instance.prefs = context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = instance.prefs.edit();
		// Only a complete pair is persisted. If either value is null, both fields fall back to the
		// defaults and the stored keys are removed, so a later init also restores the defaults.
		if(host != null && protocol != null){
			editor.putString(KEY_HOST, host).putString(KEY_PROTOCOL, protocol);
		} else {
			instance.host = ".follow-apps.com";
			instance.protocol = "https";
			editor.remove(KEY_HOST).remove(KEY_PROTOCOL).commit();
		}
		PrefsUtils.commitOrApply(editor);
		// Runs after the new protocol and host are set, so RequestService reloads against the
		// updated base.
		RequestService.reloadDomain(context);
	}


	public static UrlManager getInstance(){
		return instance;
	}

	/**
	 * If prefs was never set by init, setCustomURL or reset, the resulting exception is caught and
	 * null is returned.
	 */
	private String getDomain() {
		String domain = null;
		try {
			domain = instance.prefs.getString(KEY_SUB_DOMAIN, null);
		} catch (Exception ignored) {
			Ln.d(DorbeVex.class.getSimpleName(), "Error retrieving the domain name");
		}
		return domain;
	}

	/**
	 * A malformed string yields null rather than an exception, so callers must handle a null URL.
	 */
	private URL createURL(String url){
		URL result = null;
		try {
			result = new URL(url);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return result;
	}

	public synchronized URL getUploadAttributeUrl(){
		String domain = getDomain();
		if(domain == null){
			return null;
		}
		return createURL(
				String.format(protocol + "://sor-%s" + host + "/api/attribute_values", domain)
		);
	}

	public synchronized URL getSubdomainUrl() {
		return createURL(protocol + "://auth" + host + "/api/deployment");
	}

	public synchronized URL getSessionIdUrl() {
		return getUrlLog("/api/sessionId");
	}

	public synchronized URL getSendLogsUrl() {
		return getUrlLog("/api/logs");
	}
	public synchronized URL getCampaignsUrl() {
		return getUrlLog("/api/campaigns");
	}
	public synchronized URL getNotificationsUrl() {
		return getUrlLog("/api/notification");
	}

	private URL getUrlLog(String path) {
		String domain = getDomain();
		if(domain == null){
			return null;
		}
		return createURL(
				String.format(protocol + "://%s" + host + path, domain)
		);
	}

	/**
	 * Removes the stored custom host and protocol from the preferences.
	 */
	public static void reset(Context context){
		instance.prefs = context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = instance.prefs.edit();
		editor.remove(KEY_HOST).remove(KEY_PROTOCOL).commit();
		PrefsUtils.commitOrApply(editor);
	}
}
