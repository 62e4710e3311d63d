/*
 * Variant of the caller settings screen that handles the overlay right separately on Android M and
 * later, where it is granted through a system settings screen. When rights are missing, it
 * requests the runtime permissions with code 1. If overlays are not yet allowed, it also opens the
 * overlay settings screen with code 10 and, a second later, adds a floating view on top of it.
 * Results arrive in onRequestPermissionsResult and the inherited onActivityResult, and each checks
 * hasCallerPermissions again before enabling. On destroy, if the user ever asked to open the
 * caller, it logs which of the four permissions were held.
 */
package com.brinedor.caller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.facetune.face.tune.R;
import com.brinedor.ad.StaticFlurryEvent;

import unnamed.DebugLog;
import unnamed.OverlayWindowManager;
import unnamed.FloatingCallerView;

public class NewCallerSettingDetailActivity extends CallerSettingDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.open_caller_btn) {
			if(openButton.getText().equals("OPEN NOW")) {
				openRequested = true;
				if (hasCallerPermissions()) {
					enableCaller();
				}
				else {
					ActivityCompat.requestPermissions(NewCallerSettingDetailActivity.this, new String[]{
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.SYSTEM_ALERT_WINDOW,
							Manifest.permission.PROCESS_OUTGOING_CALLS,
							Manifest.permission.READ_CONTACTS
					}, 1);

					// On M and later the overlay right is granted through the system settings
					// screen, so that screen is opened alongside the runtime dialog.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (!Settings.canDrawOverlays(NewCallerSettingDetailActivity.this)) {
							// Show a floating view shortly after the overlay settings screen opens
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
									FloatingCallerView anFloatingCallerView = new FloatingCallerView(getApplicationContext());
									anFloatingCallerView.show();
									// The view is built on the application context and window
									// manager so it is not bound to this activity, which the
									// settings screen covers by the time this runs.
									OverlayWindowManager.getInstance().addView(mWindowManager, anFloatingCallerView);
								}
							}, 1000);
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
							// The result returns to the inherited onActivityResult under code 10,
							// where the rights are checked again.
							startActivityForResult(intent, 10);
						}
					}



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

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 1 matches the runtime request in onClick. The result arrays are not read; the
			// rights are checked afresh, which also takes in the overlay state.
			case 1:
				if (hasCallerPermissions()) {
					enableCaller();
				}
				else {
					Toast.makeText(this,"Permission denied!!! ",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected boolean hasCallerPermissions() {
		boolean ret = false;
		// On M and later the overlay right is read from Settings.canDrawOverlays instead of
		// checkSelfPermission. Below M, both rights come from checkSelfPermission, as in the
		// parent.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int perm = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
			boolean canDrawOverlays = Settings.canDrawOverlays(this);
			ret = perm == PackageManager.PERMISSION_GRANTED &&
					canDrawOverlays;
		}
		else {
			ret = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this,Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED);
		}


		return ret;
	}

	@Override
	protected void onDestroy() {
		// Logs only if the user tapped OPEN NOW while this screen was open. Each permission is
		// recorded as the string true or false, both to the debug log and as analytics events.
		if (openRequested) {
			boolean readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			boolean processOutgoingCalls = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
			boolean readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
			boolean systemAlertWindow = ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On M and later the overlay flag is replaced with Settings.canDrawOverlays, so
				// the logged value matches what hasCallerPermissions tests.
				systemAlertWindow = Settings.canDrawOverlays(this);
			}

			DebugLog.log("-------DuCaller", "READ_PHONE_STATE " + readPhoneState + ",PROCESS_OUTGOING_CALLS " + processOutgoingCalls + ",READ_CONTACTS " + readContacts +
					",SYSTEM_ALERT_WINDOW " + systemAlertWindow);

			StaticFlurryEvent.logFabricEvent("CallerSettingDetails","READ_PHONE_STATE",readPhoneState + "");
			StaticFlurryEvent.logFabricEvent("CallerSettingDetails","PROCESS_OUTGOING_CALLS",processOutgoingCalls + "");
			StaticFlurryEvent.logFabricEvent("CallerSettingDetails","READ_CONTACTS",readContacts + "");
			StaticFlurryEvent.logFabricEvent("CallerSettingDetails","SYSTEM_ALERT_WINDOW",systemAlertWindow + "");
		}


		super.onDestroy();
	}
}
