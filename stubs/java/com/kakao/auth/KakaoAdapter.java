// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter (outside library, not the real one):
// written from this app's callers, which only subclass it and hand it to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
}
