package net.belvano.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NoticeSettingsTest extends AppTest {

    @Test
    public void profileRegistersOnceAndItsNicknameIsRefusedOnAnotherDevice() throws Exception {
        NoticeMain first = registerProfile("별님");
        assertFalse(first.findViewById(R.id.nickname).isEnabled());
        assertEquals(View.GONE, first.findViewById(R.id.fab_save).getVisibility());
        // With its local copy gone, the profile comes back from the server: the nickname without
        // its mark, the picture from the app's server.
        AppUtil.removeSharedPreferences(app, "ProfileNickName");
        AppUtil.removeSharedPreferences(app, "ProfileImagePath");
        EditText restored = openNoticeMain().findViewById(R.id.nickname);
        waitFor(() -> !restored.isEnabled());
        assertEquals("별님", restored.getText().toString());
        assertTrue(AppUtil.GetSharedPreferences(app, "ProfileImagePath").startsWith(AppUtil.getSiteUrl(app) + "/files/"));
        // The picture is the server's: the nickname, saved again, is kept without an upload (the
        // picture address is no file to decode, as on a device).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppUtil.removeSharedPreferences(app, "ProfileNickName");
        NoticeMain again = openNoticeMain();
        ((EditText) again.findViewById(R.id.nickname)).setText("별님");
        again.findViewById(R.id.fab_save).performClick();
        waitFor(() -> "별님".equals(AppUtil.GetSharedPreferences(app, "ProfileNickName")));

        newInstallation();
        NoticeMain second = openNoticeMain();
        View save = second.findViewById(R.id.fab_save);
        save.performClick();
        assertEquals(second.getString(R.string.regist_image), latestMessage());
        pickPicture(second);
        save.performClick();
        assertEquals(second.getString(R.string.regist_nickname), latestMessage());
        ((EditText) second.findViewById(R.id.nickname)).setText("별님");
        save.performClick();
        waitFor(() -> second.getString(R.string.profile_reg_error1).equals(latestMessage()));
        assertTrue(second.findViewById(R.id.nickname).isEnabled());
        assertEquals("", AppUtil.GetSharedPreferences(app, "ProfileNickName"));
    }

    @Test
    public void noticeTypesShowSavedChecksAndTogglesSaveTheSum() throws Exception {
        RecyclerView list = openNoticeMain().findViewById(R.id.recyclerView);
        // push header, label, the server's three types (bits 1, 2, 4), the chat row
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("이벤트", ((TextView) row(list, 3).findViewById(R.id.title)).getText().toString());
        assertChecks(list, true, false, false, false);

        row(list, 2).findViewById(R.id.push).performClick();
        waitFor(() -> "1".equals(AppUtil.GetSharedPreferences(app, "NotiTypeSum")));
        row(list, 4).findViewById(R.id.push).performClick();
        waitFor(() -> "5".equals(AppUtil.GetSharedPreferences(app, "NotiTypeSum")));

        // Read back from the server, not from the local copy.
        AppUtil.removeSharedPreferences(app, "NotiTypeSum");
        list = openNoticeMain().findViewById(R.id.recyclerView);
        assertChecks(list, true, true, false, true);

        // The master switch turns push and every type off (an empty sum is saved as 1), then on.
        row(list, 0).findViewById(R.id.push).performClick();
        assertEquals("N", AppUtil.GetSharedPreferences(app, "PushYn"));
        assertChecks(list, false, false, false, false);
        waitFor(() -> "1".equals(AppUtil.GetSharedPreferences(app, "NotiTypeSum")));
        row(list, 0).findViewById(R.id.push).performClick();
        assertEquals("Y", AppUtil.GetSharedPreferences(app, "PushYn"));
        assertChecks(list, true, true, true, true);
        waitFor(() -> "7".equals(AppUtil.GetSharedPreferences(app, "NotiTypeSum")));
    }

    private static void assertChecks(RecyclerView list, boolean push, boolean... types) {
        assertEquals(push, isChecked(row(list, 0)));
        for (int i = 0; i < types.length; i++) {
            assertEquals("type row " + (i + 2), types[i], isChecked(row(list, i + 2)));
        }
    }

    private static boolean isChecked(View row) {
        ImageView push = row.findViewById(R.id.push);
        return shadowOf(push.getDrawable()).getCreatedFromResId() == R.drawable.checked;
    }

    /** The row's view at position, after laying the list out as a tall screen would. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the dialog shown last, if it is one of the app's message dialogs. */
    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing()
                ? ((MaterialDialog) d).getContentView().getText().toString() : null;
    }

    /** A new installation of the app: its own preferences, so its own DeviceId. */
    static void newInstallation() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /** Opens NoticeMain; its list is built when the server's notice types have arrived. */
    static NoticeMain openNoticeMain() throws InterruptedException {
        NoticeMain main = Robolectric.buildActivity(NoticeMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    /** Registers a profile as the user does: nickname typed, then a picture picked and cropped. */
    static NoticeMain registerProfile(String nickname) throws Exception {
        NoticeMain main = openNoticeMain();
        ((EditText) main.findViewById(R.id.nickname)).setText(nickname);
        pickPicture(main);
        waitFor(() -> main.getString(R.string.regist_complete).equals(latestMessage()));
        return main;
    }

    /** Taps the profile picture; the picker hands back a photo and the cropper crops it. */
    static void pickPicture(NoticeMain main) throws Exception {
        File photo = new File(main.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.image).performClick();
        ShadowActivity host = shadowOf(main);
        Intent picker = host.getNextStartedActivity();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(1, photo.getPath()));
        host.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(ImagePickerActivity.EXTRA_IMAGES, picked));
        Intent cropIntent = host.getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        host.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
