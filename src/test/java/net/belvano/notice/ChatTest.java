package net.belvano.notice;

import static net.belvano.notice.NoticeSettingsTest.latestMessage;
import static net.belvano.notice.NoticeSettingsTest.newInstallation;
import static net.belvano.notice.NoticeSettingsTest.registerProfile;
import static net.belvano.notice.NoticeSettingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.RetrofitServiceFactory;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatTest extends AppTest {

    @Test
    public void chatWithAdminPagesHistoryShowsPushesAndReachesAdminChatList() throws Exception {
        // The admin's id, as MainWeb's admin check stored it (ServerJobsTest).
        AppUtil.SetSharedPreferences(app, "ClientAdminID", "admin");
        NoticeMain main = registerProfile("손님");
        // The last row of the settings list opens the chat with the admin.
        row(main.findViewById(R.id.recyclerView), 5).findViewById(R.id.lyt_parent).performClick();
        Intent toAdmin = shadowOf(main).getNextStartedActivity();
        assertEquals("admin", toAdmin.getStringExtra("target_user_id"));

        NoticeChatting chat = Robolectric.buildActivity(NoticeChatting.class, toAdmin).setup().get();
        waitForServerCalls();
        View send = chat.findViewById(R.id.btn_send);
        EditText input = chat.findViewById(R.id.text_content);
        send.performClick();
        assertEquals(chat.getString(R.string.question_alert), latestMessage());
        for (int i = 1; i <= 13; i++) {
            input.setText("문의 " + i);
            send.performClick();
            waitForServerCalls();
        }
        assertEquals(13, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Reopened: the newest twelve (page 1), and the older page, asked for as the list is laid
        // out near its end, above them.
        chat = Robolectric.buildActivity(NoticeChatting.class, toAdmin).setup().get();
        RecyclerView history = chat.findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() > 0 && row(history, 0) != null
                && history.getAdapter().getItemCount() == 13);
        // (row() lays the list out, as the screen's next frame would.)
        assertEquals("문의 1", text(history, 0));
        assertEquals("문의 13", text(history, 12));

        // A chat push for this conversation is shown; one for another (whose id contains this
        // one's) is not. The adapter reports each insertion where its rows went.
        List<String> inserted = new ArrayList<>();
        history.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (count > 0) inserted.add(start + "+" + count);
            }
        });
        chat.sendBroadcast(chatPush("admin2", "다른 대화"));
        chat.sendBroadcast(chatPush("admin", "답변입니다"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(14, history.getAdapter().getItemCount());
        assertEquals("답변입니다", text(history, 13));
        ((ChatAdapter) history.getAdapter()).insertItemAll(Arrays.asList(
                new NoticeMessage(0, "a", true, "01/01 09:00"), new NoticeMessage(1, "b", false, "01/01 09:01")));
        assertEquals(Arrays.asList("13+1", "0+2"), inserted);

        // The admin's device lists the conversation and opens it.
        newInstallation();
        AppUtil.SetSharedPreferences(app, "IsClientAdmin", "Y");
        AppUtil.SetSharedPreferences(app, "ClientAdminID", "admin");
        NoticeMain adminMain = registerProfile("admin");
        row(adminMain.findViewById(R.id.recyclerView), 5).findViewById(R.id.lyt_parent).performClick();
        Intent toList = shadowOf(adminMain).getNextStartedActivity();
        NoticeChatList chatList = Robolectric.buildActivity(NoticeChatList.class, toList).setup().get();
        RecyclerView conversations = chatList.findViewById(R.id.recyclerView);
        waitFor(() -> conversations.getAdapter().getItemCount() == 1);
        View first = row(conversations, 0);
        assertEquals("손님", ((TextView) first.findViewById(R.id.nickname)).getText().toString());
        assertEquals("문의 13", ((TextView) first.findViewById(R.id.contents)).getText().toString());
        shadowOf(chatList).clickMenuItem(R.id.refresh);   // a tap while it reloads opens the row too
        shadowOf(chatList).clickMenuItem(R.id.refresh);   // asked again before the first answer
        conversations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        conversations.layout(0, 0, 1080, 6000);           // the cleared list shows no old row
        assertEquals(0, conversations.getChildCount());
        first.findViewById(R.id.lyt_parent).performClick();
        Intent toClient = shadowOf(chatList).getNextStartedActivity();
        assertEquals("손님", toClient.getStringExtra("target_user_id"));
        NoticeChatting adminChat = Robolectric.buildActivity(NoticeChatting.class, toClient).setup().get();
        TextView partner = adminChat.findViewById(R.id.tvNickName);
        waitFor(() -> "손님".equals(partner.getText().toString()));
        waitForServerCalls();
        assertEquals(1, conversations.getAdapter().getItemCount());
        // A message that can't reach the server says so.
        ShadowDialog.getLatestDialog().dismiss();
        server.stop();
        View reply = adminChat.findViewById(R.id.btn_send);
        ((EditText) ((View) reply.getParent()).findViewById(R.id.text_content)).setText("답변");
        reply.performClick();
        waitFor(() -> latestMessage() != null);
        // Leaving by back, too, tells the list to reload.
        adminChat.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(adminChat).getResultCode());
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_content)).getText().toString();
    }

    /** The broadcast MyFirebaseMessagingService sends to an open chat for a chat push. */
    private static Intent chatPush(String customNo, String message) {
        return new Intent("net.belvano.s0.chat_refresh").putExtra("CustomNo", customNo).putExtra("Message", message);
    }

    /** Runs the main looper until the app's server calls have all been answered. */
    private static void waitForServerCalls() throws Exception {
        Field client = RetrofitServiceFactory.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }
}
