/*
 * Exercises the bookmark list opened from navigation_menu4: a RecyclerView inside a MaterialDialog
 * that starts with a Home row for the site URL, whose positive button adds the page last finished
 * under a typed title, whose rows load their address on tap and close the list, and whose rows go
 * away on a horizontal swipe. Each bookmark is also kept in shared preferences as bm_title_N and
 * bm_url_N, where N is the row position plus one, and removals must renumber these keys.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class BookmarkTest extends AppTest {
    private MainWeb main;
    private WebView web;

    private MaterialDialog openList() {
        main.findViewById(R.id.navigation_menu4).performClick();
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this works
     * only on rows already bound.
     */
    private static View row(MaterialDialog list, int position) {
        return ((RecyclerView) list.getCustomView()).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(MaterialDialog list, int position, int field) {
        return ((TextView) row(list, position).findViewById(field)).getText().toString();
    }

    /** The engine finishes a page, then the user adds it under a typed title. */
    private void addPage(MaterialDialog list, String url, String title) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        list.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.getCustomView()).setText(title);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String saved(String key) {
        return AppUtil.GetSharedPreferences(main, key);
    }

    @Test
    public void listStartsWithHomeAddsTapsAndSwipesAwayRenumbering() {
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        web = main.findViewById(R.id.webView);
        String site = app.getString(R.string.site_url);

        MaterialDialog list = openList();
        assertEquals("Home", text(list, 0, R.id.title));
        assertEquals(site, text(list, 0, R.id.url));

        addPage(list, site + "/a", "가");
        addPage(list, site + "/b", "나");
        assertEquals("나", text(list, 2, R.id.title));
        // Row position 2 is stored as key 3: Home is 1, 가 is 2 and 나 is 3.
        assertEquals(site + "/b", saved("bm_url_3"));

        row(list, 1).performClick();
        assertEquals(site + "/a", shadowOf(web).getLastLoadedUrl());
        assertFalse(list.isShowing());

        list = openList();
        RecyclerView rows = (RecyclerView) list.getCustomView();
        // Removing 가 at position 1 moves 나 from key 3 to key 2 and leaves bm_url_3 empty, as the
        // asserts below check.
        swipeAway(list, 1);

        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("나", saved("bm_title_2"));
        assertEquals(site + "/b", saved("bm_url_2"));
        assertEquals("", saved("bm_url_3"));
        assertEquals("나", text(list, 1, R.id.title));
        // In the same open list: one added after the swipe, then the one before it swiped away.
        addPage(list, site + "/c", "다");
        // With 가 gone the rows are Home, 나, 다; swiping position 1 removes 나, so 다 moves down from
        // key 3 to key 2.
        swipeAway(list, 1);
        assertEquals("다", saved("bm_title_2"));
    }

    private static void swipeAway(MaterialDialog list, int position) {
        RecyclerView rows = (RecyclerView) list.getCustomView();
        View swiped = row(list, position);
        // The touch runs along the row's vertical middle; x starts at 5 and gains a tenth of the
        // list width every 10 ms, so on a 400-pixel list it passes 45, 85 … 405 and lifts at 5 +
        // width at 110 ms.
        float y = swiped.getTop() + swiped.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 5 + i * rows.getWidth() / 10f, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5 + rows.getWidth(), y, 0));
        // Idling a full second lets the swipe-out animation and the removal it triggers finish
        // before anything is asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
