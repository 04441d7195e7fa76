/*
 * Drives the profile-picture flow from gallery pick to upload. A 40×20 PNG is registered in
 * MediaStoreProvider through the content resolver. NoticeMain's image view starts the picker for
 * result, a click on the picker's grid selects the picture, and the picker's result is handed back
 * to NoticeMain, which then starts the cropper. The cropper's result is handed back too, and the
 * stored ProfileImagePath must point into the cache directory. Once the save button hides, the
 * test asks the server for the profile path and downloads that image, which must be a 20×20
 * square, the shorter side of the source.
 */
package net.belvano.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileImageTest extends AppTest {

    /** The device's media store, filled through the resolver as a camera or gallery app does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row is {id, display name, file path}. Ids start at 1 and equal the row's position
         * plus one.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is taken before the add, so the first insert gets 1L, the second 2L, and so
            // on.
            rows.add(new Object[]{rows.size() + 1L, values.getAsString(Media.DISPLAY_NAME), values.getAsString(Media.DATA)});
            // After the add, size() equals the id just stored. The returned URI ends with that
            // row's id, e.g. .../media/1 for the first insert.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // Projection, selection and sort order are ignored: every query gets all three columns
            // and every row, in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.DATA});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }

    /**
     * Wraps a plain text value as a multipart body for the Retrofit calls below.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    @Test
    public void pickedPictureIsCroppedToSquareAndUploadedAsProfileImage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File picture = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 wide by 20 high picture: a square crop can be at most 20×20, which the last two
            // assertions check.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(Media.DISPLAY_NAME, "photo.png");
        row.put(Media.DATA, picture.getPath());
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);

        NoticeMain main = Robolectric.buildActivity(NoticeMain.class).setup().get();
        ((EditText) main.findViewById(R.id.nickname)).setText("별님");
        main.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // NoticeMain must start the picker with request code 100. The same intent is used again
        // below to hand the picker's result back.
        assertEquals(100, pick.requestCode);

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.imagepicker_recycler);
        // The picker loads the gallery off the main thread, so the test waits until its adapter
        // holds exactly the one inserted row.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // RecyclerView only creates view holders during layout. Without this measure and layout,
        // findViewHolderForAdapterPosition(0) would give null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker returns its selection as a parcelable list under "ImagePickerImages". Its
        // path must be the file written above.
        ArrayList<Image> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("ImagePickerImages");
        assertEquals(picture.getPath(), chosen.get(0).getPath());
        // Handing the result back makes NoticeMain start its next activity for result, the
        // cropper, which is read on the next line.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The cropper is only created, not resumed. Its result code and intent are read as they
        // stand after onCreate.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        // The cropped image's path is read back from the app's shared preferences.
        String profile = AppUtil.GetSharedPreferences(app, "ProfileImagePath");
        assertTrue(profile, profile.startsWith(app.getCacheDir().getPath()));

        // Registration, then the upload; the server stand-in now serves the cropped square.
        waitFor(() -> main.findViewById(R.id.fab_save).getVisibility() == View.GONE);
        // The service comes from the app's own factory, so it talks to the same server the app
        // registered with.
        ServiceAPI api = new RetrofitServiceFactory(app).createService(ServiceAPI.class);
        String path = api.selectProfileInfo(part(new DeviceId(app).getDeviceUuid().toString()),
                part(app.getString(R.string.app_number))).execute().body().getInfo(0);
        // The returned path is relative: it is joined to the site URL and the file's bytes are
        // downloaded with a plain OkHttp call.
        byte[] png = new OkHttpClient().newCall(new Request.Builder().url(AppUtil.getSiteUrl(app) + path).build())
                .execute().body().bytes();
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A width and height of 20 show the square crop of the 40×20 source reached the server.
        assertEquals(20, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());
    }
}
