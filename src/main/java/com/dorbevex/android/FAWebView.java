package com.dorbevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.webview.FaWebViewLogger;

/**
 * This class allow to display rich campaign using WebView
 * To display a Rich campaign you need to add to your manifest :
 * <activity
 * android:name="com.dorbevex.android.internal.activities.FaWebViewActivity"
 * android:theme="@android:style/Theme.NoTitleBar.Fullscreen" />
 */
public class FAWebView extends WebView {

    private static final String TAG = DorbeVex.class.getName();

    /**
     * The default constructor for android WebView
     *
     * @param context the context
     */
    public FAWebView(final Context context) {
        super(context);
        setFaWebViewProperties();
    }

    /**
     * The default constructor for android WebView
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public FAWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFaWebViewProperties();
    }

    /**
     * The default constructor for android WebView
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the defStyle
     */
    public FAWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setFaWebViewProperties();
    }

    /**
     * Set the required properties for the FAWebView when we display a rich campaign.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setFaWebViewProperties() {
        // security advise : minimum for jelly bean (Api 17) to allowed to add javascriptinterface
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // enable javascript
            getSettings().setJavaScriptEnabled(true);
            // add JavascriptInterface to send logs from javascript in the page.
            addJavascriptInterface(new FaWebViewLogger(), "FADorbeVex");
        } else {
            Ln.w(TAG,
                    "WebView#addJavascriptInterface is disabled for Android SDK Version < 17. See "
                            + "http://developer.android.com/reference/android/webkit/WebView.html#addJavascriptInterface(java.lang.Object, java.lang.String)");
        }
    }

}
