/*
 * Robolectric tests of the caller-ID feature: the settings screen's open button, the settings
 * dialog's red-dot flag, the offer shown when the app starts, and the gate that opens the settings
 * screen. State is shared through the caller SDK's enabled flag, the "CallerRedDot" preference and
 * granted permissions. Within each test the steps depend on their order, because later asserts
 * read state that earlier steps left behind.
 */
package com.brinedor.caller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ads.adsdk.FDuCallerSdk;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import unnamed.CallerFlagHelper;
import unnamed.CallerSettingDialog;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerSettingTest {

    /**
     * Looked up again on each call, so a caller always reads the button's current text, which is
     * "OPEN NOW" or "CLOSE" depending on the caller state.
     */
    private Button open(Activity activity) {
        return (Button) activity.findViewById(R.id.open_caller_btn);
    }

    @Test
    public void openNowWithoutPermissionsAsksForThem() {
        // Nothing is granted here, so the click has to request a permission, leave the label
        // unchanged and keep the caller off.
        NewCallerSettingDetailActivity activity = Robolectric.setupActivity(NewCallerSettingDetailActivity.class);
        open(activity).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("OPEN NOW", open(activity).getText().toString());
        assertFalse(FDuCallerSdk.isEnableDuCaller());
    }

    @Test
    public void openNowWithPermissionsTurnsCallerOnAndCloseTurnsItOff() {
        // Both the phone-state permission and overlay drawing are granted; the click below then
        // switches the caller on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        NewCallerSettingDetailActivity activity = Robolectric.setupActivity(NewCallerSettingDetailActivity.class);
        open(activity).performClick();
        assertEquals("CLOSE", open(activity).getText().toString());

        // A fresh activity also shows "CLOSE", so the on state outlives the first activity's
        // views.
        NewCallerSettingDetailActivity again = Robolectric.setupActivity(NewCallerSettingDetailActivity.class);
        assertEquals("CLOSE", open(again).getText().toString());
        open(again).performClick();
        assertEquals("OPEN NOW", open(again).getText().toString());
        assertFalse(FDuCallerSdk.isEnableDuCaller());
    }

    @Test
    public void dialogDismissSetsRedDotOnlyWhileCallerIsOff() {
        Context context = RuntimeEnvironment.getApplication();
        CallerSettingDialog dialog = new CallerSettingDialog.Builder(context).create();
        dialog.show();
        dialog.dismiss();
        assertTrue(PrefsHelper.getBoolean("CallerRedDot", context, false));

        // The flag is cleared first so the false assert below reflects only the second dismissal,
        // not the first one's true.
        PrefsHelper.putBoolean("CallerRedDot", context, false);
        // With the caller on, dismissing the dialog must leave the red dot unset.
        FDuCallerSdk.enableDuCaller();
        CallerSettingDialog second = new CallerSettingDialog.Builder(context).create();
        second.show();
        second.dismiss();
        assertFalse(PrefsHelper.getBoolean("CallerRedDot", context, false));
    }

    @Test
    public void enteringTheAppOffersCallerIdWhoseButtonOpensTheSettings() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ApplicationState.checkAppStateAfterOnStart(host);
        // The offer is read back as the latest dialog shown, because the call returns nothing.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof CallerSettingDialog && offer.isShowing());
        // One press must both dismiss the offer and start the settings screen from the host.
        offer.findViewById(R.id.open_caller_btn).performClick();
        assertFalse(offer.isShowing());
        assertEquals(NewCallerSettingDetailActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreenOpensOnlyWhileTheCallerSdkRuns() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The SDK is stopped first, so the gate returns false and starts nothing.
        new FDuCallerSdk().stopSdk(host);
        assertFalse(CallerFlagHelper.startActivityIfEnabled(host, NewCallerSettingDetailActivity.class));
        assertNull(shadowOf(host).getNextStartedActivity());

        new FDuCallerSdk().initSdk(host, false, true);
        assertTrue(CallerFlagHelper.startActivityIfEnabled(host, NewCallerSettingDetailActivity.class));
        assertEquals(NewCallerSettingDetailActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
