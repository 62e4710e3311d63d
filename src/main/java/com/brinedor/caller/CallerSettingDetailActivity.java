/*
 * Settings screen that lets the user switch the caller feature on or off with one button whose
 * label also serves as its state. onCreate wires the button and back control, draws the button
 * from FDuCallerSdk's enabled flag, clears the CallerRedDot preference and logs entry. Tapping the
 * button while it reads OPEN NOW sets openRequested and then either enables at once when
 * hasCallerPermissions passes or asks for four permissions under request code 1. Tapping it under
 * any other label disables. enableCaller and disableCaller each change the SDK state, redraw the
 * button and log the new state.
 */
package com.brinedor.caller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.ads.adsdk.FDuCallerSdk;
import com.brinedor.customad.RoundRectDrawable;

import com.facetune.face.tune.R;
import unnamed.DensityUtil;
import unnamed.PrefsHelper;

public class CallerSettingDetailActivity extends Activity implements View.OnClickListener {
	protected Button    openButton;
	/**
	 * Set once the user taps OPEN NOW. NewCallerSettingDetailActivity reads it in onDestroy to
	 * decide whether to log permission states.
	 */
	protected boolean   openRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_caller_detail);

		openButton = (Button) findViewById(R.id.open_caller_btn);
		openButton.setOnClickListener(this);
		refreshButtonState();

		findViewById(R.id.setting_back).setOnClickListener(this);

		PrefsHelper.putBoolean("CallerRedDot", this,false);
		StaticFlurryEvent.logFabricEvent("CallerSettingDetails","EnterActivity","1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.open_caller_btn) {
			// The click handler checks only the visible label, so this string must match the one
			// set in refreshButtonState exactly.
			if(openButton.getText().equals("OPEN NOW")) {
				openRequested = true;
				if (hasCallerPermissions()) {
					enableCaller();
				}
				else {
					ActivityCompat.requestPermissions(CallerSettingDetailActivity.this, new String[]{
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.SYSTEM_ALERT_WINDOW,
							Manifest.permission.PROCESS_OUTGOING_CALLS,
							Manifest.permission.READ_CONTACTS
					}, 1);
				}
			}
			else {
				disableCaller();
			}
		}
		else if (id == R.id.setting_back) {
			onBackPressed();
		}
	}

	/**
	 * Draws the button from the SDK flag. When the caller is enabled it shows a CLOSE button on
	 * the disable background with green text; when disabled it shows a filled green rounded button
	 * reading OPEN NOW.
	 */
	protected void refreshButtonState() {
		if (FDuCallerSdk.isEnableDuCaller()) {
			openButton.setBackgroundResource(R.drawable.caller_disable_bg);
			openButton.setTextColor(0xff21b174);
			openButton.setText("CLOSE");

		} else {
			RoundRectDrawable rrDrawable = new RoundRectDrawable();
			// The 26 dp corner radius is converted to pixels so the rounding looks the same on
			// every screen density.
			rrDrawable.setRadius(DensityUtil.dip2px(this, 26.0f));
			rrDrawable.setColor(0xff21b174);
			openButton.setBackgroundDrawable(rrDrawable);
			openButton.setTextColor(Color.WHITE);
			openButton.setText("OPEN NOW");
		}
	}

	protected void enableCaller() {
		FDuCallerSdk.enableDuCaller();
		// The button is redrawn after each SDK change so the label stays in step with the new
		// state for the next click.
		refreshButtonState();
		StaticFlurryEvent.logFabricEvent("CallerSettingDetails","State","open");
	}

	protected void disableCaller() {
		FDuCallerSdk.disableDuCaller();
		refreshButtonState();
		StaticFlurryEvent.logFabricEvent("CallerSettingDetails","State","close");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Code 10 is the code the subclass uses when it opens the overlay settings screen. On
			// return, both rights are checked again before enabling.
			case 10:
				if (hasCallerPermissions()) {
					enableCaller();
				}
				else {
					Toast.makeText(this,"Permission denied!!! ",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Requires phone state and overlay rights only. The outgoing-call and contacts permissions
	 * asked for on click are not checked here.
	 */
	protected boolean hasCallerPermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this,Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
