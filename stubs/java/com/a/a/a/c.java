// Stand-in for the permission helper library's com.a.a.a.c (an obfuscated outside library that
// no registry serves; not the real one): written from this app's callers.
package com.a.a.a;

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
public class c {

    public interface a {
        void call();
    }

    public interface b {
        void call(String[] deniedPermissions, String[] rationalePermissions);
    }

    private final Activity a_1;
    private final Map<Integer, String[]> b_1 = new HashMap<>();
    private final Map<Integer, a> c_1 = new HashMap<>();
    private final Map<Integer, b> d_1 = new HashMap<>();

    c(Activity activity) {
        this.a_1 = activity;
    }

    public c addPermissions(int requestCode, String... permissions) {
        b_1.put(requestCode, permissions);
        return this;
    }

    public c putActions(int requestCode, a granted, b denied) {
        c_1.put(requestCode, granted);
        d_1.put(requestCode, denied);
        return this;
    }

    public void result(int requestCode, String[] permissions, int[] grantResults) {
        String[] registered = b_1.get(requestCode);
        if (registered == null || !c_1.containsKey(requestCode)) {
            return;
        }

        // A registered permission missing from the answer (an interrupted request gives empty
        // arrays) counts as what the activity holds now.
        List<String> denied = new ArrayList<>();
        for (String permission : registered) {
            int state = ContextCompat.checkSelfPermission(a_1, permission);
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
            c_1.get(requestCode).call();
            return;
        }

        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(a_1, permission)) {
                rationale.add(permission);
            }
        }
        d_1.get(requestCode).call(denied.toArray(new String[0]), rationale.toArray(new String[0]));
    }
}
