// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter (outside library, not the real one):
// written from this app's callers; the app's adapter supplies the application configuration.
package com.kakao.auth;

public abstract class KakaoAdapter {

    public abstract IApplicationConfig getApplicationConfig();
}
