/*
 * When the push token is refreshed, the new token is logged and compared with the one stored as
 * my_token. If none is stored or it differs, the new token is saved as new_token and broadcast
 * with the token_refresh action. Because the write goes to new_token, a repeated identical token
 * keeps triggering the broadcast until my_token is written.
 */
package net.belvano.s0.message;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.belvano.s0.Util.AppUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppUtil.PrintLogInfo("Refreshed token: " + refreshedToken);

        saveNewToken(refreshedToken);
    }

    private void saveNewToken(String newToken){
        String oldToken = AppUtil.GetSharedPreferences(this, "my_token");
        if("".equals(oldToken) || !newToken.equals(oldToken) ) {
            AppUtil.SetSharedPreferences(this, "new_token", newToken);
            Intent intent = new Intent("net.belvano.s0.token_refresh");
            intent.putExtra("token", newToken);
            sendBroadcast(intent);
        }
    }
}
