// Stand-in for the Kakao SDK's com.kakao.auth.ISessionCallback (outside library, not the real
// one): written from this app's callers.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
