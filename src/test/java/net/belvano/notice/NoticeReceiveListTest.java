/*
 * Follows notices from sending to display. The first test sends two pushes of different types
 * through MainWeb, walks from the bottom navigation into NoticeMain's type list and then
 * NoticeReceiveList, and taps the listed notice. It hands each screen's result back to its caller
 * by hand, so the link ends up loaded in MainWeb's page. The second test fills the server with 45
 * notices through the Retrofit ServiceAPI. It checks that the list loads twenty at a time and asks
 * for the next page once while a request is outstanding.
 */
package net.belvano.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.belvano.app.browser.MainWeb;
import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class NoticeReceiveListTest extends AppTest {

    /**
     * Every multipart field is sent as a plain text part holding the given value.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    /** Lays the list out scrolled to the row, as the user's scrolling would, and returns the row. */
    private static View row(RecyclerView list, int position) {
        // On this 480 x 800 screen only rows near the scroll position are bound; without scrolling
        // first, findViewHolderForAdapterPosition returns null for a far row.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out here applies the scroll at once, without waiting for a frame.
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pickedTypeListsItsNoticesAndTappedLinkIsLoadedByMainWeb() throws Exception {
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // The pushes below are sent only after the "my_token" preference has been filled.
        waitFor(() -> !"".equals(AppUtil.GetSharedPreferences(app, "my_token")));
        String link = AppUtil.getSiteUrl(app) + "/event/7";
        web.callSendPush(1, "", "공지", "전체 공지", AppUtil.getSiteUrl(app) + "/notice/1", 0, "", "", "");
        // The page learns of each send through a loaded javascript: URL naming the push number and
        // result 'Y'; it is waited for before the next send.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("'no' : '1' , 'result' : 'Y'"));
        web.callSendPush(2, "", "할인 행사", "이번 주 할인", link, 0, "", "", "");
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("'no' : '2' , 'result' : 'Y'"));

        web.findViewById(R.id.navigation_menu2).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(web).getNextStartedActivityForResult();
        NoticeMain main = Robolectric.buildActivity(NoticeMain.class, settings.intent).setup().get();
        RecyclerView types = main.findViewById(R.id.recyclerView);
        // More than three items ensures that position 3 exists before row() asks for it.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 3);
        // Position 3 is the second server type (after the push header, the label and the first
        // type), matching the push sent with type 2.
        View eventType = row(types, 3);
        assertEquals("이벤트", title(eventType));
        eventType.findViewById(R.id.lyt_parent).performClick();

        ShadowActivity.IntentForResult listing = shadowOf(main).getNextStartedActivityForResult();
        NoticeReceiveList list = Robolectric.buildActivity(NoticeReceiveList.class, listing.intent).setup().get();
        assertEquals("이벤트", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView notices = list.findViewById(R.id.recyclerView);
        waitFor(() -> notices.getAdapter().getItemCount() > 0);
        // Only the type-2 notice is listed; the type-1 notice sent first is not.
        assertEquals(1, notices.getAdapter().getItemCount());
        View notice = row(notices, 0);
        assertEquals("할인 행사", title(notice));
        notice.findViewById(R.id.lyt_parent).performClick();

        // Robolectric delivers no results by itself. The list's result goes to NoticeMain, which
        // then finishes, and NoticeMain's result goes to MainWeb, which loads the link.
        shadowOf(main).receiveResult(listing.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(main.isFinishing());
        shadowOf(web).receiveResult(settings.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // The tapped link is loaded as is, not wrapped in a javascript: call.
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scrollingToTheEndAsksForPageTwoOnce() throws Exception {
        // The service is built directly, so the server is filled without the UI; the device is
        // registered before any push is sent.
        ServiceAPI api = new RetrofitServiceFactory(app).createService(ServiceAPI.class);
        String appNo = app.getString(R.string.app_number);
        api.saveToken(part(new DeviceId(app).getDeviceUuid().toString()), part("token"), part("device"),
                part("1"), part(appNo)).execute();
        // 45 notices make pages of 20, 20 and 5.
        for (int i = 1; i <= 45; i++) {
            api.sendPush4ClientFromJS(part(appNo), part("1"), part(""), part("공지 " + i), part("내용"),
                    part("/n/" + i), part("0"), part(""), part(""), part("")).execute();
        }

        // An empty noti_title makes the screen fall back to the notice string resource, as
        // asserted next.
        Intent intent = new Intent(app, NoticeReceiveList.class).putExtra("noti_title", "").putExtra("noti_type", 1);
        NoticeReceiveList list = Robolectric.buildActivity(NoticeReceiveList.class, intent).setup().get();
        assertEquals(app.getString(R.string.notice), ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView notices = list.findViewById(R.id.recyclerView);
        waitFor(() -> notices.getAdapter().getItemCount() == 20);
        // Newest first: row 0 is number 45, so row 20 is 45 − 20 = 25.
        assertEquals("공지 45", title(row(notices, 0)));

        // Twenty rows a page: reaching the end asks for page 2, and scrolling on before it has
        // arrived asks for nothing more (page 3 would add its five rows).
        row(notices, 19);
        // Scrolling away from the end and back fires more scroll events there; they must not start
        // a second request.
        notices.scrollBy(0, -100);
        notices.scrollBy(0, 100);
        waitFor(() -> notices.getAdapter().getItemCount() == 40);
        assertEquals("공지 25", title(row(notices, 20)));
        // The server calls run on real threads, so real time passes before idling. A count still
        // at 40 shows the repeated scroll events at the end asked for no further page.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, notices.getAdapter().getItemCount());
    }
}
