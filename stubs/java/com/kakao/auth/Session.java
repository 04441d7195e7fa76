// Stand-in for the Kakao SDK's com.kakao.auth.Session (outside library, not the real one):
// written from this app's callers. No Kakao account can be reached here, so a session never
// opens: it holds no refresh token, an implicit open finds nothing to open, and open() reports
// the failure to the registered callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();

    private Session() {
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** No session was saved, so there is nothing to open without the user. */
    public boolean checkAndImplicitOpen() {
        return false;
    }

    public String getRefreshToken() {
        return null;
    }

    public void open(AuthType authType, Activity activity) {
        List<ISessionCallback> targets;
        synchronized (this) {
            targets = new ArrayList<>(callbacks);
        }
        KakaoException exception = new KakaoException("Kakao login is not available");
        for (ISessionCallback callback : targets) {
            callback.onSessionOpenFailed(exception);
        }
    }

    /** No Kakao login screen is ever started, so no activity result belongs to the session. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
