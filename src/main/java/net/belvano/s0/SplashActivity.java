/*
 * Shows a splash image, waits for a delay read from resources, then opens PermissionActivity and
 * goes on to MainWeb when that activity returns RESULT_OK. A VIEW intent carrying a web_url or
 * type query parameter skips the splash and hands its URI straight to MainWeb, whether it arrives
 * in onCreate or onNewIntent. setControl must run before startLogin: it creates the handler that
 * the delay is posted to, chooses two or three permissions from the LocationGps flag, and loads
 * the image. checkMyPermission and onRequestPermissionsResult share those permission fields and
 * permissionRequestCode, and route denials to retry or settings dialogs.
 */
package net.belvano.s0;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;

import java.io.File;

import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.app.browser.MainWeb;

public class SplashActivity extends AppCompatActivity {
    /**
     * Task posted by startDelay, kept so that the back key and onNewIntent can remove it before it
     * opens PermissionActivity on an activity that is finishing.
     */
    private Runnable delayedRunnable;
    private Handler handler;
    /**
     * Turned true only inside the delayed task; until then goNext ignores its calls, so a tap on
     * the splash image before the delay ends starts nothing.
     */
    private boolean delayFinished;
    /**
     * Permissions in the order they are requested. When LocationGps is "Y" they are location,
     * storage and camera; otherwise storage and camera, and thirdPermission stays null.
     */
    private String firstPermission;
    private String secondPermission;
    private String thirdPermission;
    private DialogHelper dialogHelper;
    private ImageView splashView;
    /**
     * The same field is passed to requestPermissions and used as the key for the result actions,
     * so a request and its answer always carry the same code.
     */
    private int permissionRequestCode;
    private boolean clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the splash
        // image can cover the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.web_splash);

        // Deep-link check runs before any setup: on a match the URI is passed to MainWeb and the
        // method returns, so neither the handler nor the timer is created.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String url = uri.getQueryParameter("web_url");
                    String type = uri.getQueryParameter("type");
                    // Either parameter alone is enough. A query of type=a forwards to MainWeb,
                    // while web_url with an empty value and no type falls through to the normal
                    // splash.
                    if ((url != null && !"".equals(url)) || (type != null && !"".equals(type))) {
                        Intent i = new Intent(this, MainWeb.class);
                        i.setData(uri);
                        startActivity(i);
                        finish();
                        return;
                    }
                }
            }
        }


        clicked = false;

        // PushYn is written as "Y" only when AppUtil.CheckAppFirstExecute returns true; otherwise
        // the stored value is left as it is.
        if (AppUtil.CheckAppFirstExecute(this)) {
            AppUtil.SetSharedPreferences(this, "PushYn", "Y");
        }

        // Order matters: startLogin posts to the handler that setControl creates.
        setControl();
        startLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();

            if (Intent.ACTION_VIEW.equals(action)) {

                Uri uri = intent.getData();
                if (uri != null) {
                    String url = uri.getQueryParameter("web_url");
                    String type = uri.getQueryParameter("type");
                    if ((url != null && !"".equals(url)) || (type != null && !"".equals(type))) {
                        Intent i = new Intent(this, MainWeb.class);
                        i.setData(uri);
                        startActivity(i);
                        handler.removeCallbacks(delayedRunnable);
                        finish();
                    }
                }
            }
        }
    }

    public void setControl() {
        handler = new Handler();
        delayFinished = false;
        dialogHelper = new DialogHelper(this);
        if ("Y".equals(AppUtil.getMyData(this, "LocationGps"))) {
            firstPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            secondPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            thirdPermission = Manifest.permission.CAMERA;
        } else {
            firstPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            secondPermission = Manifest.permission.CAMERA;
        }
        splashView = findViewById(R.id.ivSplash);

        // A stored Splash path is used only if it is non-empty and names an existing file. An
        // empty value or a missing file falls back to the bundled drawable through rotateImage.
        String file = AppUtil.GetSharedPreferences(this, "Splash");
        if (file != null && !"".equals(file)) {
            File f = new File(file);
            if (f.exists()) {

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                Bitmap decode;
                // In portrait the display size is passed as is. In landscape the two size
                // arguments become width*width/height and width: on a 2000 by 1000 display that is
                // 4000 and 2000, which keeps the display's 2:1 ratio.
                int vOri = getResources().getConfiguration().orientation;
                if (vOri == Configuration.ORIENTATION_LANDSCAPE) {
                    decode = AppUtil.decodeSampledBitmapFile(file, width * width / height, width);
                } else {
                    decode = AppUtil.decodeSampledBitmapFile(file, width, height);
                }
                splashView.setImageBitmap(decode);

            } else {
                rotateImage();
            }
        } else {
            rotateImage();
        }

        // Taps take the same goNext path as the timer.
        splashView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked = true;
                        goNext();
                    }
                });

        // Version code and name are cached only while no VersionCode is stored, so the first
        // values written stay in preferences on later runs of this method.
        String versionCode = AppUtil.GetSharedPreferences(this, "VersionCode");
        if (versionCode == null || "".equals(versionCode)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppUtil.SetSharedPreferences(this, "VersionCode", String.valueOf(packageInfo.versionCode));
            AppUtil.SetSharedPreferences(this, "VersionName", packageInfo.versionName);
        }
    }

    public void rotateImage() {
        // Clears the stored path, so later launches go straight to the bundled drawable unless the
        // path is set again.
        AppUtil.SetSharedPreferences(this, "Splash", "");
        int vOri = getResources().getConfiguration().orientation;
        // In landscape the bundled image is redrawn into a new bitmap turned 90 degrees, with
        // filtering enabled; in portrait the resource is shown unchanged.
        if (vOri == Configuration.ORIENTATION_LANDSCAPE) {

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap decode = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
            Bitmap bitmap = Bitmap.createBitmap(decode, 0, 0, decode.getWidth(), decode.getHeight(), matrix, true);

            splashView.setImageBitmap(bitmap);

        } else {
            splashView.setImageResource(R.drawable.splash);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the pending task before finishing, so the delay cannot open
        // PermissionActivity after the splash is gone; all other keys keep the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler.removeCallbacks(delayedRunnable);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void startLogin() {
        // Duration is parsed as whole seconds; a value that is not an integer makes
        // Integer.valueOf throw a NumberFormatException here.
        String value = getResources().getString(R.string.Duration);
        int duration = Integer.valueOf(value);
        startDelay(duration);
    }

    private void startDelay(long sec) {
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                delayFinished = true;

                goNext();
            }
        };
        // postDelayed takes milliseconds, so a Duration of 3 posts the task 3000 ms later.
        handler.postDelayed(delayedRunnable, sec * 1000);
    }


    /**
     * Request code 201 is the one onActivityResult matches to decide between MainWeb and
     * finishing.
     */
    public void goNext() {
        if (delayFinished) {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Every success path goes through here: both permission-granted callbacks and an OK result
     * from PermissionActivity.
     */
    public void moveNext() {
        goMain();
    }

    /**
     * Finishing after the start keeps the splash off the back stack, so back from MainWeb does not
     * return here.
     */
    public void goMain() {
        Intent intent = new Intent(this, MainWeb.class);
        startActivity(intent);
        finish();
    }


    /**
     * Checks the permissions chosen in setControl. If all are held it moves to MainWeb; otherwise
     * it requests the whole array, and the answer comes back in onRequestPermissionsResult under
     * permissionRequestCode.
     */
    public void checkMyPermission() {
        final String[] permissionArray;
        // The array mirrors the permission fields: three entries when LocationGps is "Y", two
        // otherwise.
        if ("Y".equals(AppUtil.getMyData(this, "LocationGps"))) {
            permissionArray = new String[]{firstPermission, secondPermission, thirdPermission};
        } else {
            permissionArray = new String[]{firstPermission, secondPermission};
        }

        if ("Y".equals(AppUtil.getMyData(this, "LocationGps"))) {

            AndroidPermissions
                    .check(this)
                    .permissions(firstPermission, secondPermission, thirdPermission)
                    .hasPermissions(new Checker.Action0() {
                        @Override
                        public void call(String[] permissions) {
                            moveNext();
                        }
                    })
                    .noPermissions(new Checker.Action1() {
                        @Override
                        public void call(String[] permissions) {
                            ActivityCompat.requestPermissions(SplashActivity.this, permissionArray, permissionRequestCode);
                        }
                    })
                    .check();
        } else {
            AndroidPermissions
                    .check(this)
                    .permissions(firstPermission, secondPermission)
                    .hasPermissions(new Checker.Action0() {
                        @Override
                        public void call(String[] permissions) {
                            moveNext();
                        }
                    })
                    .noPermissions(new Checker.Action1() {
                        @Override
                        public void call(String[] permissions) {
                            ActivityCompat.requestPermissions(SplashActivity.this, permissionArray, permissionRequestCode);
                        }
                    })
                    .check();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // negativ1 closes the splash. positive1 runs checkMyPermission again, which requests the
        // permissions once more or moves on if they were granted in the meantime.
        MaterialDialog.SingleButtonCallback negativ1 = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        };

        MaterialDialog.SingleButtonCallback positive1 = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                checkMyPermission();
            }
        };

        // The actions are registered under permissionRequestCode. The first one moves on to
        // MainWeb; the second receives the failed and retry lists and chooses which dialog to
        // show.
        if ("Y".equals(AppUtil.getMyData(this, "LocationGps"))) {
            AndroidPermissions
                    .result(this)
                    .addPermissions(permissionRequestCode, firstPermission, secondPermission, thirdPermission)
                    .putActions(permissionRequestCode, new Result.Action0() {
                        @Override
                        public void call() {
                            moveNext();
                        }
                    }, new Result.Action1() {
                        @Override
                        public void call(String[] failPermissions, String[] retryPermissions) {

                            // Permissions are tested first, second, third, and the first that
                            // still allows a rationale shows the retry dialog.
                            // shouldShowRequestPermissionRationale returns false once the user has
                            // chosen not to be asked again, so when none qualifies the only way
                            // forward is the settings page.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                                dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, negativ1, positive1);

                            } else {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {

                                    dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, negativ1, positive1);
                                } else {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, thirdPermission)) {
                                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, negativ1, positive1);
                                    } else {

                                        // No rationale to show any more: offer the app's settings page instead
                                        MaterialDialog.SingleButtonCallback negativ = new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                finish();
                                            }
                                        };

                                        MaterialDialog.SingleButtonCallback positive = new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Opens this app's system details page through a
                                                // package: URI built from getPackageName. The splash
                                                // is not finished here, so it stays behind the
                                                // settings screen.
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setData(Uri.parse("package:" + getPackageName()));
                                                startActivity(intent);
                                            }
                                        };

                                        // Same title and message as the retry dialog, but the
                                        // second button uses the permission_setup label and leads
                                        // to settings instead of a new request.
                                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, negativ, positive);

                                    }
                                }
                            }
                        }
                    })
                    .result(requestCode, permission, grantResults);
        } else {
            // Two-permission version of the branch above: the same success action and the same
            // dialog choice, tested over first and second only.
            AndroidPermissions
                    .result(this)
                    .addPermissions(permissionRequestCode, firstPermission, secondPermission)
                    .putActions(permissionRequestCode, new Result.Action0() {
                        @Override
                        public void call() {
                            moveNext();
                        }
                    }, new Result.Action1() {
                        @Override
                        public void call(String[] failPermissions, String[] retryPermissions) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                                dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, negativ1, positive1);

                            } else {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {

                                    dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, negativ1, positive1);
                                } else {

                                    // No rationale to show any more: offer the app's settings page instead
                                    MaterialDialog.SingleButtonCallback negativ = new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            finish();
                                        }
                                    };

                                    MaterialDialog.SingleButtonCallback positive = new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    };

                                    dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, negativ, positive);

                                }
                            }
                        }
                    })
                    .result(requestCode, permission, grantResults);
        }
    }

    /**
     * Only request code 201 from goNext is handled. RESULT_OK goes on to MainWeb; any other result
     * code, such as RESULT_CANCELED when PermissionActivity is left with back, finishes the
     * splash. Other request codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 201:
                        moveNext();
                        break;
                }
                break;
            default:
                switch (requestCode) {
                    case 201:
                        finish();
                        break;
                }
                break;
        }
    }
}
