/*
 * Activity that only shows the activity_pay layout from the module's generated resources and holds
 * no other logic.
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;

import com.almevia.ztsgnew.googleplay_sdk.R;

public class ActivityPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
	}

}
