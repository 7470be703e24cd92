/*
 * Displays a rich campaign's URL in a full-window web view with a bold "X" close button, pausing
 * campaign display from onStart until onDestroy. The static getIntent builds a launch intent aimed
 * at the component the campaign picks for the given context. fillIntentExtras fills it with the
 * URL, title and campaign identifier, though onCreate here reads only the URL.
 */
package com.dorbevex.android.internal.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.object.campaigns.RichCampaign;

public class RichCampaignActivity extends FaBaseActivity{

	public static final String FA_DELEGATE = "FADelegate";
	public static final String FA_SDK = "FASDK";

	/**
	 * Static overload, not an override of Activity.getIntent(); the no-argument call in onCreate
	 * returns the intent this activity was launched with.
	 */
	public static final Intent getIntent(Context context, RichCampaign campaign){
		Intent intent = new Intent(
				campaign.getIntentTargetHandlerForDisplay(context));
		fillIntentExtras(intent, campaign);
		return intent;
	}
	/**
	 * Usable on any intent; writes the three extras under the DorbeVex keys that the web view
	 * activities read.
	 */
	public static final void fillIntentExtras(Intent intent, RichCampaign campaign){
		intent.putExtra(DorbeVex.EXTRA_FA_URL, campaign.getUrl());
		intent.putExtra(DorbeVex.EXTRA_FA_TITLE, campaign.getTitle());
		intent.putExtra(DorbeVex.EXTRA_FA_CAMPAIGN_ID, campaign.getIdentifier());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final String url = getIntent().getStringExtra(DorbeVex.EXTRA_FA_URL);

		final RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);

		FAWebView webView = new FAWebView(this);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps followed links inside this web view.
				view.loadUrl(url);
				return true;
			}


		});
		layout.addView(webView);

		Button btn = new Button(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btn.setLayoutParams(lp);
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		btn.setText("X");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added last so RelativeLayout draws the button above the web view.
		layout.addView(btn);

		setContentView(layout);
		webView.loadUrl(url);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DorbeVex.pauseCampaignDisplay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DorbeVex.resumeCampaignDisplay();
	}
}
