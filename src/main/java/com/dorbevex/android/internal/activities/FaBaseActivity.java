/*
 * Tells CampaignService that campaigns stopped whenever this activity finishes.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;

import com.dorbevex.android.internal.service.CampaignService;

public class FaBaseActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
		CampaignService.campaignsStopped(this);
	}
}
