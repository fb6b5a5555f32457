/*
 * Checks the settings screen: the version row shows the package's versionCode, the advice row
 * opens AdviseActivity, and a storage denial leads through a dialog to one of two places. When the
 * system would show a rationale, confirming asks for the permission again with the screen's
 * permission request code. Otherwise it opens the app's details page with the settings request
 * code. deny() plays back the denial and the confirm tap, then returns what was started for a
 * result. The test ends by exiting from another screen and checking that settings closes too.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.AdviseActivity;
import com.calsavik.batterydoctor.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: settings shows the package's version, opens the advice screen, and leads past a storage denial. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsVersionAdviceAndDenialDialog() throws Exception {
        Host.discharging(76);
        Host.services();
        SettingActivity settings = (SettingActivity) Host.start(new Intent(app, SettingActivity.class));
        TextView version = settings.findViewById(R.id.currentVersionBox).findViewById(R.id.value);
        // The version row shows the versionCode as plain digits, not the versionName.
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode), version.getText().toString());
        settings.findViewById(R.id.adviseBox).performClick();
        assertEquals(AdviseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // When a rationale is due, confirming the dialog requests the permission again, which
        // reaches the activity as a start for result carrying the permission request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        IntentForResult askAgain = deny(settings);
        assertEquals(settings.getPermissionRequestCode(), askAgain.requestCode);

        // When no rationale is due, confirming the dialog opens the app's details page, addressed
        // by a package URI, with the settings request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        IntentForResult appSettings = deny(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.intent.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), appSettings.intent.getData());
        assertEquals(settings.getSettingRequestCode(), appSettings.requestCode);

        // Leaving the app from any screen closes the others too.
        ((AdviseActivity) Host.start(new Intent(app, AdviseActivity.class))).exitAllActivity();
        // exitAllActivity on the advice screen also finishes the settings screen started earlier.
        assertTrue(settings.isFinishing());
    }

    /** The system answers the storage request with a denial; the user taps the dialog's "去设置". */
    private static IntentForResult deny(SettingActivity settings) {
        // The denial is passed with the activity's own request code, as the system would deliver
        // it.
        settings.onRequestPermissionsResult(settings.getPermissionRequestCode(), new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        // Idling lets the denial dialog be shown before its button is looked up.
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Returns the start the confirm tap made, so the caller can check its intent and request
        // code.
        return shadowOf(settings).getNextStartedActivityForResult();
    }
}
