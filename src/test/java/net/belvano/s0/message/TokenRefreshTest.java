package net.belvano.s0.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import net.belvano.app.browser.MainWeb;
import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.stub.ServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

public class TokenRefreshTest extends AppTest {

    @Test
    public void refreshedTokenIsStoredBroadcastAndRegisteredByRunningMainWeb() throws Exception {
        // MainWeb starts while the server is unreachable, so its own registration at start fails.
        server.stop();
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("saveToken error")));
        server = ServerStub.start(new File("stubs/server/server.json"));

        // Started as the push service does; its broadcast waits on the main looper until checked.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get()
                .onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppUtil.GetSharedPreferences(app, "new_token"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("net.belvano.s0.token_refresh", refresh.getAction());
        assertEquals(token, refresh.getStringExtra("token"));

        waitFor(() -> token.equals(AppUtil.GetSharedPreferences(app, "my_token")));
        assertEquals("", AppUtil.GetSharedPreferences(app, "new_token"));
        // The server stand-in now has this device's token: a push to every device reaches it.
        WebView page = web.findViewById(R.id.webView);
        web.callSendPush(1, "", "제목", "내용", "/", 0, "", "", "");
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("'result' : 'Y'"));
    }
}
