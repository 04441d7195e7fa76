/*
 * Tests push handling. deliver() passes a data message to MyFirebaseMessagingService and runs the
 * main looper. The checks cover a JavaScript call into an open MainWeb page, notifications posted
 * under group summary id 3002, filtering by the push setting and the NotiTypeSum bitmask, the chat
 * broadcast, and receipt reports. serverWithTwoNotices() creates notices 1 and 2 on the test
 * server, and received() reads them back to see which this device reported. MessageAlert, opened
 * from a notification tap, routes its go button to MainWeb or, for chat, to NoticeChatting.
 */
package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import net.belvano.app.browser.MainWeb;
import net.belvano.notice.NoticeChatting;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.data.NoticeData;
import net.belvano.s0.message.MessageAlert;
import net.belvano.s0.message.MyFirebaseMessagingService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push receipt (MyFirebaseMessagingService) and the message popup (MessageAlert). */
public class PushTest extends AppTest {

    /**
     * Wraps a text value as a multipart body for the Retrofit calls.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    /**
     * Delivers a data message to the app's messaging service, as Firebase does. The phone is set to
     * vibrate: Robolectric has no notification ringtone (getRingtone gives null).
     */
    private void deliver(String... keyValues) {
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Bundle data = new Bundle();
        // Arguments come in key, value pairs. An odd count would read past the end of the array
        // and throw.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // A new service instance is created for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // Runs work the service posted to the main thread, so notifications and page calls are in
        // place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<StatusBarNotification> shown() {
        List<StatusBarNotification> list = new ArrayList<>();
        // The active notifications array is copied into a list for size and get checks.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) list.add(n);
        return list;
    }

    /** The notice group's summary notification, which carries the tap. */
    private Notification summary() {
        // The summary is found by id 3002. It is null if no notice group is shown.
        for (StatusBarNotification n : shown()) if (n.getId() == 3002) return n.getNotification();
        return null;
    }

    /** Registers this device under a login id with the stand-in and sends it two notices (seq 1, 2). */
    private ServiceAPI serverWithTwoNotices() throws Exception {
        ServiceAPI api = new RetrofitServiceFactory(app).createService(ServiceAPI.class);
        String appNo = app.getString(R.string.app_number);
        // The device's UUID and the login id "reader" are registered first, so the notices below
        // are addressed to this device.
        api.saveId(part(new DeviceId(app).getDeviceUuid().toString()), part("reader"), part(appNo),
                part(""), part("1"), part("Y")).execute();
        for (int i = 1; i <= 2; i++) {
            // The loop sends two notices whose titles end in 1 and 2. The javadoc's seq numbers 1
            // and 2 follow this order.
            api.sendPush4ClientFromJS(part(appNo), part("1"), part("reader"), part("공지" + i), part("내용"),
                    part(""), part("0"), part(""), part(""), part("")).execute();
        }
        return api;
    }

    /** Whether the stand-in has this device's receipt of notice seq. */
    private boolean received(ServiceAPI api, int seq) {
        try {
            // Reads the notice list for this app and device, so the receipt dates reflect what
            // this device reported.
            NoticeData[] rows = api.selectNoticeList(part(app.getString(R.string.app_number)),
                    part(new DeviceId(app).getDeviceUuid().toString()), part("1"), part("20"))
                    .execute().body().getArrNoticeData();
            for (NoticeData row : rows) {
                // A notice counts as received once its receipt date is non-empty. A seq missing
                // from the list gives false.
                if (row.getMsgSq() == seq) return !"".equals(row.getRcvDate());
            }
            return false;
        } catch (Exception e) {
            // The checked exception is rethrown unchecked so received() can run inside a waitFor
            // lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushWhileMainWebIsOpenRunsCheckOnNoticeInPage() {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        // customNo 77 must reach the page as the argument of checkOnNotice.
        deliver("contentTitle", "공지", "message", "새 글이 있습니다", "seqNo", "5", "pushType", "2",
                "customNo", "77");
        // The call is guarded by typeof, so a page without checkOnNotice is not broken by it.
        assertEquals("javascript:if (typeof checkOnNotice === 'function') checkOnNotice('77');",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void postsNotificationUnlessPushIsOffOrItsTypeIsDisabled() {
        // An absolute path on the app's site, which the tap must carry as target_url.
        String path = AppUtil.getSiteUrl(app) + "/news/3";
        deliver("contentTitle", "공지", "message", "새 글", "seqNo", "3", "pushType", "2", "msgPath", path,
                "imageUrl", "/files/banner.png");   // a picture on the app's server
        // A message with an image must use BigPictureStyle on the summary, which carries its title
        // and text.
        assertEquals(2, shown().size());   // the group summary and the message
        assertEquals(Notification.BigPictureStyle.class.getName(), summary().extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("공지", summary().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 글", summary().extras.getString(Notification.EXTRA_TEXT));
        // A tap opens the message's path in MainWeb.
        Intent tap = shadowOf(summary().contentIntent).getSavedIntent();
        assertEquals(MainWeb.class.getName(), tap.getComponent().getClassName());
        assertEquals(path, tap.getStringExtra("target_url"));

        // With push saved as "N", the next message posts nothing and the count stays 2.
        AppUtil.savePush(app, "N");
        deliver("contentTitle", "꺼짐", "message", "m", "seqNo", "4", "pushType", "2");
        assertEquals(2, shown().size());

        AppUtil.savePush(app, "Y");
        // 5 is binary 101, the bits for types 1 and 3. Type 2, bit value 2, is not set, so it is
        // dropped; type 3, bit value 4, is set, so it shows.
        AppUtil.SetSharedPreferences(app, "NotiTypeSum", "5");   // types 1 and 3
        deliver("contentTitle", "종류2", "message", "m", "seqNo", "5", "pushType", "2", "notiTypeNo", "2");
        assertEquals(2, shown().size());
        deliver("contentTitle", "종류3", "message", "m", "seqNo", "6", "pushType", "2", "notiTypeNo", "3");
        // Three notifications: the summary, the first message and this type 3 one.
        assertEquals(3, shown().size());
    }

    @Test
    public void chatPushGoesToOpenChatScreenInsteadOfNotification() {
        // With IsChatting "Y", a chat push is broadcast to the open chat screen rather than
        // posted.
        AppUtil.SetSharedPreferences(app, "IsChatting", "Y");
        deliver("contentTitle", "", "message", "안녕하세요", "seqNo", "8", "pushType", "1", "isChat", "Y",
                "messageType", "2");
        assertTrue(shown().isEmpty());
        Intent chat = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last chat_refresh broadcast. If there is none, chat stays null and the
            // next line throws.
            if ("net.belvano.s0.chat_refresh".equals(i.getAction())) chat = i;
        }
        // The broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), chat.getPackage());   // no other app hears the chat
        assertEquals("안녕하세요", chat.getStringExtra("Message"));
    }

    @Test
    public void reportsReceiptOfMessageTypeOneOnly() throws Exception {
        // Seq 1 and 2 exist on the server before any push arrives.
        ServiceAPI api = serverWithTwoNotices();
        // Seq 2 with messageType 2 is delivered first and seq 1 with messageType 1 second. Only
        // seq 1 may be reported as received.
        deliver("contentTitle", "공지2", "message", "m", "seqNo", "2", "pushType", "2", "messageType", "2");
        deliver("contentTitle", "공지1", "message", "m", "seqNo", "1", "pushType", "2", "messageType", "1");
        waitFor(() -> received(api, 1));
        assertFalse(received(api, 2));
    }

    @Test
    public void pushTypeOneTapOpensMessageAlertWhoseGoButtonOpensPathAndReportsReceipt() throws Exception {
        ServiceAPI api = serverWithTwoNotices();
        String path = AppUtil.getSiteUrl(app) + "/event/1";
        deliver("contentTitle", "이벤트", "message", "할인 안내", "seqNo", "1", "pushType", "1", "msgPath", path,
                "messageType", "2");   // not reported by the service itself
        Intent tap = shadowOf(summary().contentIntent).getSavedIntent();
        assertEquals(MessageAlert.class.getName(), tap.getComponent().getClassName());
        // NotiId travels as a string extra and names this message's own notification.
        int notiId = Integer.parseInt(tap.getStringExtra("NotiId"));
        assertTrue(notiId > 3002);   // above the group ids
        // The popup may open over the lock screen.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.USE_FULL_SCREEN_INTENT));

        // The popup shows the message's title and content and, as the wait below shows, reports
        // the receipt itself.
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, tap).setup().get();
        assertEquals("이벤트", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("할인 안내", ((TextView) alert.findViewById(R.id.tvContents)).getText().toString());
        waitFor(() -> received(api, 1));

        // Go opens the message path in MainWeb, finishes the popup and cancels this message's
        // notification.
        alert.findViewById(R.id.ivGo).performClick();
        Intent go = shadowOf(alert).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), go.getComponent().getClassName());
        assertEquals(path, go.getStringExtra("target_url"));
        assertTrue(alert.isFinishing());
        // Only the summary remains, and its id differs from the cancelled message's.
        assertEquals(1, shown().size());   // its notification is gone, the group summary stays
        assertTrue(shown().get(0).getId() != notiId);

        // A chat message's go button opens the conversation with the admin instead.
        AppUtil.SetSharedPreferences(app, "ProfileNickName", "손님");
        AppUtil.SetSharedPreferences(app, "ProfileImagePath", "/files/profile/1_1.png");
        AppUtil.SetSharedPreferences(app, "ClientAdminID", "admin");
        // The same tap intent, marked as chat, with seq 2.
        Intent chat = new Intent(tap).putExtra("IsChat", "Y").putExtra("SeqNo", "2");
        ActivityController<MessageAlert> chatAlert = Robolectric.buildActivity(MessageAlert.class, chat).setup();
        chatAlert.get().findViewById(R.id.ivGo).performClick();
        Intent conversation = shadowOf(chatAlert.get()).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), conversation.getComponent().getClassName());
        // The conversation is opened with the ClientAdminID stored above.
        assertEquals("admin", conversation.getStringExtra("target_user_id"));
    }
}
