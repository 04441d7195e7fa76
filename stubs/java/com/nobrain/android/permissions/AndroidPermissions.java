// Stand-in for the permission helper library's
// com.nobrain.android.permissions.AndroidPermissions (outside library that no registry serves; not
// the real one): written from this app's callers.
package com.nobrain.android.permissions;

import android.app.Activity;

/**
 * Entry point of the permission helper: check() tests what is held now, result() sorts the
 * answer given to onRequestPermissionsResult.
 */
public class AndroidPermissions {

    public static Checker check(Activity activity) {
        return new Checker(activity);
    }

    public static Result result(Activity activity) {
        return new Result(activity);
    }
}
