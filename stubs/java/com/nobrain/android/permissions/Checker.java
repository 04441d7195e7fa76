// Stand-in for the permission helper library's com.nobrain.android.permissions.Checker (outside
// library that no registry serves; not the real one): written from this app's callers.
package com.nobrain.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a list of permissions: hasPermissions gets the list when every one is held, otherwise
 * noPermissions gets the ones that are missing.
 */
public class Checker {

    public interface Action0 {
        void call(String[] permissions);
    }

    public interface Action1 {
        void call(String[] permissions);
    }

    private final Activity activity;
    private String[] permissions = new String[0];
    private Action0 hasPermissions;
    private Action1 noPermissions;

    Checker(Activity activity) {
        this.activity = activity;
    }

    public Checker permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Checker hasPermissions(Action0 action) {
        this.hasPermissions = action;
        return this;
    }

    public Checker noPermissions(Action1 action) {
        this.noPermissions = action;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            hasPermissions.call(permissions.clone());
        } else {
            noPermissions.call(missing.toArray(new String[0]));
        }
    }
}
