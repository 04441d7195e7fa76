package com.a.a.a;

import android.app.Activity;

/**
 * Entry point of the permission helper: check() tests what is held now, result() sorts the
 * answer given to onRequestPermissionsResult.
 */
public class a {

    public static b check(Activity activity) {
        return new b(activity);
    }

    public static c result(Activity activity) {
        return new c(activity);
    }
}
