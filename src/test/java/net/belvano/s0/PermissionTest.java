package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission helper com.a.a.a and PermissionActivity's retry dialog built on it. */
public class PermissionTest extends AppTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final List<String> calls = new ArrayList<>();

    private void check(Activity activity) {
        com.a.a.a.a.check(activity).permissions(CAMERA, LOCATION)
                .hasPermissions(p -> calls.add("has " + Arrays.toString(p)))
                .noPermissions(p -> calls.add("no " + Arrays.toString(p)))
                .check();
    }

    private void result(Activity activity, int requestCode, int... grants) {
        com.a.a.a.a.result(activity).addPermissions(7, CAMERA, LOCATION)
                .putActions(7, () -> calls.add("granted"),
                        (denied, rationale) -> calls.add(Arrays.toString(denied) + Arrays.toString(rationale)))
                .result(requestCode, new String[]{CAMERA, LOCATION}, grants);
    }

    @Test
    public void checkHandsOverHeldOrMissingPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(CAMERA);
        check(activity);
        shadowOf(app).grantPermissions(LOCATION);
        check(activity);
        assertEquals(Arrays.asList("no [" + LOCATION + "]", "has [" + CAMERA + ", " + LOCATION + "]"), calls);
    }

    @Test
    public void resultSortsGrantedDeniedAndRationaleAndIgnoresOtherCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        result(activity, 7, GRANTED, GRANTED);
        result(activity, 7, GRANTED, DENIED);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        result(activity, 7, DENIED, DENIED);
        result(activity, 8, DENIED, DENIED);
        assertEquals(Arrays.asList("granted", "[" + LOCATION + "][]",
                "[" + CAMERA + ", " + LOCATION + "][" + LOCATION + "]"), calls);
    }

    @Test
    public void denialWithRationaleShowsRetryDialogThatAsksAgain() {
        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(perm).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        int[] denied = new int[asked.length];
        Arrays.fill(denied, DENIED);
        perm.onRequestPermissionsResult(first.requestCode, asked, denied);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_negative),
                dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(perm).getLastRequestedPermission();
        assertNotSame(first, again);

        shadowOf(app).grantPermissions(asked);
        perm.onRequestPermissionsResult(again.requestCode, asked, new int[asked.length]);
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());
    }
}
