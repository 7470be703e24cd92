/*
 * Shows the device id from Configuration as large, centred text filling the screen.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevex.android.internal.Configuration;

public class DeviceIdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(DeviceIdActivity.this);
		textView.setTextSize(30);
		textView.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		);
		textView.setGravity(Gravity.CENTER);
		textView.setText(Configuration.getDeviceId());
		try {
			// Selection, which lets the id be copied, is enabled only on Honeycomb MR2 and later.
			// Any exception leaves the id readable but not selectable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				textView.setTextIsSelectable(true);
			}
		} catch (Exception ignored){}
		textView.setTextColor(Color.parseColor("#f05841"));
		setContentView(textView);
	}
}
