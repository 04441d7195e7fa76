/*
 * Keeps the app's small state as strings in one private preferences file, where a missing key
 * reads as "", and the other helpers here go through those accessors. Settings built into the app
 * are looked up by resource name at run time. The push dialog stores the chosen PushYn value, and
 * getPush hands the stored value to the MainWeb screen. Each server call builds a Retrofit
 * service, wraps every value as a multipart part, identifies the installation by the DeviceId
 * UUID, and copies any Set-Cookie headers into the web view's cookie store for the site address so
 * the web pages share the server session.
 */
package net.belvano.s0.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belvano.app.browser.MainWeb;
import net.belvano.s0.R;
import net.belvano.s0.data.ReceiveData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by every screen: preferences, the app's settings, push setting,
 * the server calls made outside a screen, and small conversions.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";
    /**
     * All keys of this class, and DeviceId's UUID, live in this one private file; renaming it
     * makes every stored value read as "" again.
     */
    private static final String PREF_NAME = "pref";
    /**
     * One switch for both PrintLogInfo output and the value isWebviewDebug reports.
     */
    private static final boolean DEBUG = true;

    /* ---------------- 환경설정 (SharedPreferences) ---------------- */

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 저장된 적이 없는 키는 "" */
    public static String GetSharedPreferences(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void SetSharedPreferences(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so an
        // immediate GetSharedPreferences already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void removeSharedPreferences(Context context, String key) {
        // After removal the key reads as "" again, the same as a key never set.
        getPrefs(context).edit().remove(key).apply();
    }

    /** 앱을 처음 실행했을 때만 true */
    public static boolean CheckAppFirstExecute(Context context) {
        // The first call sees "" and stores "N", so it returns true once and false afterwards;
        // removing FirstExecute or clearing app data makes it true again.
        if ("".equals(GetSharedPreferences(context, "FirstExecute"))) {
            SetSharedPreferences(context, "FirstExecute", "N");
            return true;
        }
        return false;
    }

    /* ---------------- 앱 설정 (res/values/settings.xml) ---------------- */

    /** 앱에 포함된 설정값, 없으면 "" */
    public static String getMyData(Context context, String key) {
        // The key must equal a string resource name exactly; getIdentifier returns 0 when none
        // exists, and returning "" there avoids the exception getString would throw for id 0.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resId == 0) {
            return "";
        }
        return context.getString(resId);
    }

    public static String getSiteUrl(Context context) {
        // This value is both the Retrofit base address and the address cookies are stored under in
        // setCookieDataFromApi.
        return context.getString(R.string.site_url);
    }

    /* ---------------- 푸시 설정 ---------------- */

    public static void savePush(Context context, String pushYn) {
        // AlertPush passes "Y" or "N" here.
        SetSharedPreferences(context, "PushYn", pushYn);
    }

    /** 저장된 푸시 설정을 웹페이지로 전달 */
    public static void getPush(Context context) {
        ((MainWeb) context).isPushYN(GetSharedPreferences(context, "PushYn"), "Y");
    }

    /** 푸시 수신 on/off 선택 창 (NoticeMain.AlertPush 와 같은 창) */
    public static void AlertPush(final Context context) {
        // Read once when the dialog is built; both buttons compare against this snapshot, not
        // against the value at click time.
        final String pushSetting = GetSharedPreferences(context, "PushYn");

        MaterialDialog.SingleButtonCallback onPositive = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Writes only on a change; a never-set "" counts as not Y, so choosing Yes on a
                // fresh install stores "Y".
                if (!"Y".equals(pushSetting)) {
                    savePush(context, "Y");
                }
            }
        };

        MaterialDialog.SingleButtonCallback onNegative = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Likewise "" is not N, so choosing No on a fresh install stores "N".
                if (!"N".equals(pushSetting)) {
                    savePush(context, "N");
                }
            }
        };

        String message = context.getString(R.string.message_alert_push);

        String subMsg;
        // Anything but "N", including "" on a fresh install, is treated as on and gets the
        // positive status text.
        if (!"N".equals(pushSetting)) {
            subMsg = context.getString(R.string.message_alert_positive);
        } else {
            subMsg = context.getString(R.string.message_alert_negative);
        }
        // The current status line comes first, then the question, separated by CRLF.
        message = subMsg + "\r\n" + message;

        // Title and labels are resource ids; onPositive belongs to the notice_push_positive button
        // and onNegative to notice_push_negative.
        new DialogHelper(context).alertMessage(R.string.notice_title, message,
                R.string.notice_push_positive, R.string.notice_push_negative, onPositive, onNegative);
    }

    /* ---------------- 서버 호출 ---------------- */

    private static RequestBody toBody(String value) {
        // Each value becomes a plain text part with media type multipart/form-data, which is what
        // the @Part parameters of ServiceAPI receive.
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    private static void saveCookies(Context context, Response<?> response) {
        // get returns a single header value and is used only to test presence; values then returns
        // every Set-Cookie header, so no cookie is lost.
        if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
            setCookieDataFromApi(context, response.headers().values("Set-Cookie"));
        }
    }

    /** Stores the answer's cookies; the answer itself is not used. */
    public static Callback<ReceiveData> cookieCallback(final Context context, final String api) {
        // Retrofit calls onResponse for any HTTP reply, error codes included, so cookies from an
        // error reply are saved too; onFailure covers network or conversion errors.
        return new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                saveCookies(context, response);
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                PrintLogInfo(api + " error:" + t.getMessage());
            }
        };
    }

    /** 웹에서 로그인한 아이디를 디바이스 UUID와 연결하여 등록 */
    public static void connectDeviceToId(final Context context, final String id, String checkDuplicate) {
        // A new Retrofit service per call, while the underlying OkHttpClient is shared through
        // RetrofitServiceFactory.
        ServiceAPI service = new RetrofitServiceFactory(context).createService(ServiceAPI.class);
        String app_num = context.getString(R.string.app_number);
        // A token saved under new_token takes priority; Firebase is asked only when none is
        // stored.
        String new_token = GetSharedPreferences(context, "new_token");
        if ("".equals(new_token)) {
            new_token = FirebaseInstanceId.getInstance().getToken();
            // getToken gives null while no token exists yet; "" is sent in that case.
            if (new_token == null) {
                new_token = "";
            }
        }
        int device_type = 1;
        // DeviceId creates and stores the UUID on first use, so every call from this installation
        // sends the same credential.
        String deviceUUID = new DeviceId(context).getDeviceUuid().toString();

        // The six parts must stay in saveId's parameter order: UUID as credential, login id, app
        // number, token, device type, duplicate flag; all are RequestBody, so a swap would still
        // compile.
        service.saveId(
                toBody(deviceUUID),
                toBody(id),
                toBody(app_num),
                toBody(new_token),
                toBody(String.valueOf(device_type)),
                toBody(checkDuplicate)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Cookies are saved before the body is read, even when the body is null.
                saveCookies(context, response);

                ReceiveData data = response.body();
                // LastLoginID changes only when both result and getInfo(1) are "Y"; a null body
                // from an HTTP error, or any other reply, keeps the previous id.
                if (data != null && "Y".equals(data.getResult()) && "Y".equals(data.getInfo(1))) {
                    SetSharedPreferences(context, "LastLoginID", id);
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                PrintLogInfo("connectDeviceToId error:" + t.getMessage());
            }
        });
    }

    public static void updateDynamicLink(final Context context, String id, String url, String deeplinkId) {
        ServiceAPI service = new RetrofitServiceFactory(context).createService(ServiceAPI.class);
        String app_num = context.getString(R.string.app_number);
        String deviceUUID = new DeviceId(context).getDeviceUuid().toString();

        // Same credential as connectDeviceToId, but here app_no is the first part; the reply is
        // used only for its cookies.
        service.updateDynamicLink(toBody(app_num), toBody(deviceUUID), toBody(id), toBody(url), toBody(deeplinkId))
                .enqueue(cookieCallback(context, "updateDynamicLink"));
    }

    public static void updateFirstLogin(final Context context, String loginId, String updateDbUrl, String password) {
        ServiceAPI service = new RetrofitServiceFactory(context).createService(ServiceAPI.class);
        String app_num = context.getString(R.string.app_number);
        String deviceUUID = new DeviceId(context).getDeviceUuid().toString();

        // Sent with the same app number and UUID; as with updateDynamicLink, only the reply's
        // cookies are kept.
        service.updateFirstLogin(toBody(app_num), toBody(deviceUUID), toBody(loginId), toBody(updateDbUrl), toBody(password))
                .enqueue(cookieCallback(context, "updateFirstLogin"));
    }

    /** 방문자 수 카운트 */
    public static void visitCount(final Context context) {
        ServiceAPI service = new RetrofitServiceFactory(context).createService(ServiceAPI.class);
        String app_num = context.getString(R.string.app_number);
        String deviceUUID = new DeviceId(context).getDeviceUuid().toString();

        // Each call sends one request for this UUID, and only the reply's cookies are kept.
        service.visitCount(toBody(app_num), toBody(deviceUUID)).enqueue(cookieCallback(context, "visitCount"));
    }

    /** 이 디바이스에서의 로그인 횟수를 하나 늘리고 그 값을 돌려줌 (1 = 첫 로그인) */
    public static int loginCount(Context context) {
        String stored = GetSharedPreferences(context, "LoginCount");
        // A never-set count reads as "" and starts from 0; a stored "2" yields 3 and stores "3". A
        // stored non-number would throw NumberFormatException.
        int count = "".equals(stored) ? 0 : Integer.parseInt(stored);
        count++;
        SetSharedPreferences(context, "LoginCount", String.valueOf(count));
        return count;
    }

    /** API 응답의 쿠키를 웹뷰와 공유 */
    public static void setCookieDataFromApi(Context context, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        String siteUrl = getSiteUrl(context);
        for (String cookie : cookies) {
            // Each raw Set-Cookie string is attached to the site address, so the web view sends it
            // with its own requests to that site.
            cookieManager.setCookie(siteUrl, cookie);
        }
        // flush writes the cookie store to disk so the cookies outlive the process.
        cookieManager.flush();
    }

    /* ---------------- 기타 ---------------- */

    public static void PrintLogInfo(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static boolean isWebviewDebug() {
        return DEBUG;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which is reported as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int GetPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8.0, so 8 px.
        return (int) (dp * density + 0.5f);
    }

    /** 요청한 크기(reqWidth x reqHeight)에 가깝게 축소하여 디코딩 */
    public static Bitmap decodeSampledBitmapFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated
        // in this pass.
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Doubles the factor while both halved sides, divided by it, still reach the request,
            // so the decoded image stays at least the requested size: a 4000x3000 image at 500x500
            // passes 2000/1500 and 1000/750, fails at 500/375, giving 4 and about 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at 1/inSampleSize of each side; it returns null if the
        // file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** 주소나 경로의 마지막 부분 (파일명) */
    public static String GetFilename(String path) {
        // Without any '/' lastIndexOf is -1 and the whole string comes back; a trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String GetDateTime(long millis, String pattern) {
        // A new formatter per call, using the device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** 안드로이드 버전의 코드명 (예: VANILLA_ICE_CREAM) */
    public static String getCodename() {
        String codename = "";
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // Matches each static field whose int equals the running SDK level; if several
                // match, the last one visited wins, and no match leaves "".
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    codename = field.getName();
                }
            } catch (IllegalAccessException e) {
                PrintLogInfo("getCodename error:" + e.getMessage());
            }
        }
        return codename;
    }

    /** 파일 저장 폴더 생성 */
    public static void CheckFolder(Context context) {
        // Makes the public Downloads folder and any missing parents; an existing folder is left as
        // it is.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** assets 파일을 문자열로 읽음 */
    public static String readAsset(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1; decoding happens once at the end, so a
            // multi-byte UTF-8 character split across chunks stays whole.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            PrintLogInfo("readAsset error:" + e.getMessage());
            // Any read error returns "", the same as an empty asset.
            return "";
        }
    }
}
