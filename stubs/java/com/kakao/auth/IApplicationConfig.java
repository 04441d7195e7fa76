// Stand-in for the Kakao SDK's com.kakao.auth.IApplicationConfig (outside library, not the real
// one): written from this app's callers.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {

    Context getApplicationContext();
}
