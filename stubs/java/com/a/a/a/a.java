// Stand-in for the permission helper library's com.a.a.a.a (an obfuscated outside library that
// no registry serves; not the real one): written from this app's callers.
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
