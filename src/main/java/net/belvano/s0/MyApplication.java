/*
 * Process-wide Application that, at startup, points Glide's view tag at a resource id, initialises
 * the Kakao SDK once and installs MultiDex before anything else loads. It also keeps static
 * holders for itself and for whichever activity last called setCurrentActivity.
 */
package net.belvano.s0;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.kakao.auth.KakaoSDK;

import net.belvano.s0.Util.KakaoSdkAdapter;

public class MyApplication extends Application {
    private static volatile MyApplication globalApplication;
    private static volatile Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Glide stores its pending request on each view under this id, which leaves the view's
        // default tag free for other code.
        ViewTarget.setTagId(R.id.glide_request);
        globalApplication = this;
        // Init runs only when no adapter is registered yet, so an adapter set earlier is kept.
        if (KakaoSDK.getAdapter() == null) {
            KakaoSDK.init(new KakaoSdkAdapter());
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    public static MyApplication getGlobalApplicationContext() {
        return globalApplication;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MyApplication.currentActivity = currentActivity;
    }
}
