// Stand-in for the permission helper library's com.nobrain.android.permissions.Result (outside
// library that no registry serves; not the real one): written from this app's callers.
package com.nobrain.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts the answer to a permission request. The request code must have been registered with
 * addPermissions and putActions; an unregistered code is ignored. When every registered
 * permission is granted, the first action runs; otherwise the second gets the denied permissions
 * and, of those, the ones the system would still explain to the user.
 */
public class Result {

    public interface Action0 {
        void call();
    }

    public interface Action1 {
        void call(String[] deniedPermissions, String[] rationalePermissions);
    }

    private final Activity activity;
    private final Map<Integer, String[]> registeredPermissions = new HashMap<>();
    private final Map<Integer, Action0> grantedActions = new HashMap<>();
    private final Map<Integer, Action1> deniedActions = new HashMap<>();

    Result(Activity activity) {
        this.activity = activity;
    }

    public Result addPermissions(int requestCode, String... permissions) {
        registeredPermissions.put(requestCode, permissions);
        return this;
    }

    public Result putActions(int requestCode, Action0 granted, Action1 denied) {
        grantedActions.put(requestCode, granted);
        deniedActions.put(requestCode, denied);
        return this;
    }

    public void result(int requestCode, String[] permissions, int[] grantResults) {
        String[] registered = registeredPermissions.get(requestCode);
        if (registered == null || !grantedActions.containsKey(requestCode)) {
            return;
        }

        // A registered permission missing from the answer (an interrupted request gives empty
        // arrays) counts as what the activity holds now.
        List<String> denied = new ArrayList<>();
        for (String permission : registered) {
            int state = ContextCompat.checkSelfPermission(activity, permission);
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i])) {
                    state = grantResults[i];
                    break;
                }
            }
            if (state != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }

        if (denied.isEmpty()) {
            grantedActions.get(requestCode).call();
            return;
        }

        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            }
        }
        deniedActions.get(requestCode).call(denied.toArray(new String[0]), rationale.toArray(new String[0]));
    }
}
