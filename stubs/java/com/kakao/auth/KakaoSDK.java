// Stand-in for the Kakao SDK's com.kakao.auth.KakaoSDK (outside library, not the real one):
// written from this app's callers; it only keeps the adapter the application hands it.
package com.kakao.auth;

public final class KakaoSDK {

    private static volatile KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }
}
