// Stand-in for the Kakao SDK's com.kakao.auth.AuthType (outside library, not the real one):
// written from this app's callers; only the value the app uses.
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
