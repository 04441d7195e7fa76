package net.belvano.s0.Util;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;

import net.belvano.s0.MyApplication;

/**
 * The adapter handed to KakaoSDK.init: gives the SDK the application's context.
 */
public class KakaoSdkAdapter extends KakaoAdapter {

    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return MyApplication.getGlobalApplicationContext();
            }
        };
    }
}
