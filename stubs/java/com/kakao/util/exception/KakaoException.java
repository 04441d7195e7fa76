// Stand-in for the Kakao SDK's com.kakao.util.exception.KakaoException (outside library, not the
// real one): written from this app's callers.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
