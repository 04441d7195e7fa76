/*
 * Tests PermissionActivity's answers to a refused permission prompt. With a rationale, the
 * dialog's negative button asks again, and a granted second answer finishes with RESULT_OK.
 * Without a rationale, the same button opens the app's settings page, and coming back with the
 * permissions granted finishes with RESULT_OK, whatever result code the settings page gives.
 */
package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** PermissionActivity's retry dialog, built on the permission helper AndroidPermissions. */
public class PermissionTest extends AppTest {
    /**
     * Named so the denied arrays below read plainly.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void denialWithRationaleShowsRetryDialogThatAsksAgain() {
        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(perm).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        // A rationale is set for the second permission only, which is enough for the dialog to
        // offer to ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        int[] denied = new int[asked.length];
        Arrays.fill(denied, DENIED);
        // All permissions are refused in the first answer.
        perm.onRequestPermissionsResult(first.requestCode, asked, denied);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_negative),
                dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The negative button's label must be R.string.permission_negative, and clicking it must
        // issue a new request.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(perm).getLastRequestedPermission();
        // A different request object proves a second prompt was made.
        assertNotSame(first, again);

        shadowOf(app).grantPermissions(asked);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so this answers every
        // permission as granted.
        perm.onRequestPermissionsResult(again.requestCode, asked, new int[asked.length]);
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());
    }

    @Test
    public void permissionsGrantedInSettingsFinishOnReturn() {
        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(perm).getLastRequestedPermission();
        int[] denied = new int[first.requestedPermissions.length];
        Arrays.fill(denied, DENIED);   // for good: no rationale, so the dialog offers the settings page
        perm.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // With no rationale, the same button leads to the app details settings page.
        Intent settings = shadowOf(perm).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(app).grantPermissions(first.requestedPermissions);
        // The result code and data are ignored: the activity re-checks the permissions, which are
        // now granted.
        shadowOf(perm).receiveResult(settings, Activity.RESULT_CANCELED, null);   // the user comes back
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());
    }
}
