// Stand-in for the permission helper library's com.a.a.a.b (an obfuscated outside library that
// no registry serves; not the real one): written from this app's callers.
package com.a.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a list of permissions: hasPermissions gets the list when every one is held, otherwise
 * noPermissions gets the ones that are missing.
 */
public class b {

    public interface a {
        void call(String[] permissions);
    }

    public interface b_2 {
        void call(String[] permissions);
    }

    private final Activity a_1;
    private String[] b_1 = new String[0];
    private a c_1;
    private b_2 d_1;

    b(Activity activity) {
        this.a_1 = activity;
    }

    public b permissions(String... permissions) {
        this.b_1 = permissions;
        return this;
    }

    public b hasPermissions(a action) {
        this.c_1 = action;
        return this;
    }

    public b noPermissions(b_2 action) {
        this.d_1 = action;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : b_1) {
            if (ContextCompat.checkSelfPermission(a_1, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            c_1.call(b_1.clone());
        } else {
            d_1.call(missing.toArray(new String[0]));
        }
    }
}
