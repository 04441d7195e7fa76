/*
 * Hosts the app's main WebView, loading the site and routing deep links, push intents and dynamic
 * links into it, and answers page scripts by loading javascript: URLs. onCreate registers the push
 * token, then setControl builds the controls from AppUtil.getMyData flags before setWebView
 * attaches the clients and a bridge named android, since setWebView needs the views setControl
 * finds. Server calls go through ServiceAPI as enqueued multipart requests, and most of them copy
 * Set-Cookie headers onward. Chooser, picker and settings screens report back through
 * onActivityResult. Bookmarks live in numbered SharedPreferences slots, and banner downloads, a
 * delayed app check and a Kakao session run alongside.
 */
package net.belvano.app.browser;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import net.belvano.s0.MyApplication;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.AppWebViewClient;
import net.belvano.s0.Util.BookmarkAdapter;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.Util.MyWebChromeClient;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.Util.UriPathUtils;
import net.belvano.s0.data.ReceiveData;
import net.belvano.s0.data.ReceiveDataMessage;
import net.belvano.s0.data.checkAppData;
import net.belvano.notice.NoticeMain;
import net.belvano.notice.NoticeSelection;
import net.belvano.s0.tool.MoreMenuFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainWeb extends AppCompatActivity {
    /**
     * Stack of open web views. setControl seeds it with the layout's view tagged 0, and
     * setMyWebView extends it. goBack and delMyWebView read each view's tag as its level, while
     * getMyWebView indexes by list position.
     */
    private List<MyWebView> webViews = new ArrayList<>();
    /**
     * Last start URL built from an intent, push message or deep link; each new intent overwrites
     * it before it is passed to openDeepLink.
     */
    private String targetUrl;
    /**
     * Filled with fixed values in setControl, "102" and "1.0", and handed out unchanged by
     * getVersionCode and getVersionName.
     */
    private String versionCode, versionName;

    private ProgressBar progressBar;
    private MyWebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView menuPrev, menuNext;
    private FloatingActionsMenu fabMenu;
    private LinearLayout dimmLayer;
    private ViewGroup popupLayer;
    /**
     * Kept in a field so onDestroy can remove the same listener instance from the swipe layout's
     * view tree observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    private Handler handler;
    /**
     * Each upToBottom call posts a new hideRunnable that closes the popup menu after five seconds.
     * resumeRunnable runs checkAdminDevice once, one second after the first resume.
     */
    private Runnable hideRunnable, pendingRunnable, resumeRunnable;

    private AppWebViewClient webClient;
    private MyWebChromeClient chromeClient;
    private DialogHelper dialogHelper;

    private BookmarkAdapter bookmarkAdapter;
    /**
     * Dialog listing bookmarks; kept so a bookmark click can dismiss it after loading the chosen
     * URL.
     */
    private MaterialDialog bookmarkDialog;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser answers: uploadMessage takes one URI below API 21, and filePathCallback
     * takes an array from API 21 on. onActivityResult answers request code 1 through them and sets
     * each back to null once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private String cameraPhotoPath; // 카메라 이미지 저장 경로
    private String videoPhotoPath; // 동영상 이미지 저장 경로
    /**
     * Paths returned by picker screens in the all_path extra. The upload branches read only the
     * first name and the count, so three paths yield "a.jpg <word_included> 3".
     */
    private String[] selectedPaths;
    /**
     * Local target of the last DownloadApk call. It is set before the download starts, so the
     * install prompt can still find the file after the user returns from the install-permission
     * settings screen.
     */
    private String apkPath;

    private String fileType = "*/*";
    /**
     * Chooses which stored capture path getUriFromIntent falls back on when a result carries no
     * data: 0 reads cameraPhotoPath, 1 reads videoPhotoPath, and any other value yields null.
     */
    private int captureType = 0;
    private String animation = "N";

    /**
     * setControl replaces this with a random delay of 5000 to 14000 ms, which checkAppVersion
     * waits before contacting the server.
     */
    private int delayTime = 10000;

    // 요청 코드
    private final int requestTargetUrl = 101;
    /**
     * Request codes matched in onActivityResult. The file chooser (1), the notice screen (102) and
     * 201 use literal codes there instead.
     */
    private final int requestUploadFile = 11;
    private final int requestUploadFiles = 12;
    private final int requestPickPicture = 13;
    private final int requestPickPictures = 14;
    private final int requestInstallApk = 15;

    /**
     * Stays null until registerTokenReceiver runs, so unregisterTokenReceiver can skip
     * unregistering when registration never happened.
     */
    private BroadcastReceiver tokenReceiver = null;

    private MoreMenuFragment moreMenuFragment;

    /**
     * Escaped CustomNo from the last send_web broadcast, handed to checkOnResume and checkOnPause.
     * Before any broadcast it is null, and string concatenation then passes the text null to the
     * page.
     */
    private String customNo;
    private boolean firstResume = true;
    private final long resumeDelay = 500;

    private List<NoticeSelection> bookmarks = new ArrayList<>();
    /**
     * Holds the current page's title at index 0 and its link at index 1. savePageInfo writes them,
     * and they are read when a bookmark is proposed or added.
     */
    private String pageInfo[] = new String[2];

    //FirebaseAnalytics 초기화
    private FirebaseAnalytics analytics;

    //kakao SDK 세션 콜백 구현체
    private KakaoSessionCallback kakaoCallback;

    /**
     * Sends the push token with the device UUID, a "codename(release) model" description, token
     * type 1 and the app number. Only a result of "Y" stores the token as my_token and empties
     * new_token, so the next initFirebaseToken falls back to the current instance token. On any
     * other result or on failure, new_token keeps its value and is sent again on the next
     * onCreate.
     */
    private void registerToken(final String strToken) {
        final String app_no = getString(R.string.app_number);
        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
        DeviceId deviceID = new DeviceId(MainWeb.this);
        RequestBody credential = RequestBody.create(MediaType.parse("multipart/form-data"), deviceID.getDeviceUuid().toString());
        RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), strToken);
        RequestBody deviceinfo = RequestBody.create(MediaType.parse("multipart/form-data"), String.format("%s(%s) %s", AppUtil.getCodename(), Build.VERSION.RELEASE, Build.MODEL));
        RequestBody tokentype = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1));
        RequestBody app_number = RequestBody.create(MediaType.parse("multipart/form-data"), app_no);
        Call<ReceiveData> call = service.saveToken(credential, token, deviceinfo, tokentype, app_number);
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Any Set-Cookie values from the API response are passed on to
                // AppUtil.setCookieDataFromApi; most response handlers below open with the same
                // step.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
                ReceiveData receiveData = response.body();
                if (receiveData != null && receiveData.getResult() != null && "Y".equals(receiveData.getResult())) {
                    AppUtil.SetSharedPreferences(MainWeb.this, "my_token", strToken);
                    AppUtil.SetSharedPreferences(MainWeb.this, "new_token", "");
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("saveToken error:" + t.getMessage());
            }
        });
    }

    /**
     * One receiver serves two app-defined broadcast actions. A refreshed push token is
     * re-registered when it is not empty, and a notice number is passed to the page's
     * checkOnNotice function.
     */
    private void registerTokenReceiver() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("net.belvano.s0.token_refresh".equals(action)) {
                    // extract token and send to server
                    String refreshedToken = intent.getStringExtra("token");
                    if (refreshedToken != null && !"".equals(refreshedToken)) {
                        registerToken(refreshedToken);
                    }
                } else if ("net.belvano.s0.send_web".equals(action)) {
                    customNo = intent.getStringExtra("CustomNo");
                    // 스크립트 문자열 안에 들어가므로 이스케이프 처리
                    if (customNo != null) {
                        // Backslashes are doubled before quotes are escaped, because doing it
                        // afterwards would double the backslashes just added. In this order a'b
                        // becomes a\'b; the reverse order would give a\\'b and close the script
                        // string early.
                        customNo = customNo.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                    }
                    // The typeof guard makes the call a no-op on pages without checkOnNotice. The
                    // call runs in the base web view even when a popup view has focus.
                    webView.loadUrl("javascript:if (typeof checkOnNotice === 'function') checkOnNotice('" + customNo + "');");
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.belvano.s0.token_refresh");
        intentFilter.addAction("net.belvano.s0.send_web");

        // The filter is copied into a new IntentFilter; this registration is undone by
        // unregisterTokenReceiver in onDestroy.
        registerReceiver(tokenReceiver, new IntentFilter(intentFilter));
    }

    private void unregisterTokenReceiver() {
        if (tokenReceiver != null)
            unregisterReceiver(tokenReceiver);
    }

    /**
     * Startup order matters here. The window feature request precedes super and setContentView,
     * setControl finds the views that setWebView and setupFabVisibility use, and the intent is
     * read last, once the WebView can load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        //Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // 컨텐츠 레이아웃
        setContentView(R.layout.main_web);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));
        }



        // Firebase 토큰을 요청함
        initFirebaseToken();

        // 핸들러 처리
        handler = new Handler();

        // 저장 폴더 생성
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // The storage folder check runs only up to API 28, the last level before scoped
            // storage.
            AppUtil.CheckFolder(MainWeb.this);
        }

        // 컨트롤 설정
        setControl();

        // 웹뷰 설정
        setWebView();

        // FAB
        setupFabVisibility();

        //Main Activity set
        MyApplication.setCurrentActivity(MainWeb.this);

        //  카카오톡 SDK 초기화
        kakaotalkInit();

        // Installs a thread policy that permits every operation, so StrictMode does not flag disk
        // or network work done on the main thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //방문자 수 카운트
        AppUtil.visitCount(this);

        // Seeds isDynamicLink with "N" when the stored value is empty; onResume sets it to "Y"
        // after opening a dynamic link.
        if ("".equals(AppUtil.GetSharedPreferences(MainWeb.this, "isDynamicLink"))) {
            AppUtil.SetSharedPreferences(MainWeb.this, "isDynamicLink", "N");
        }

        // Intent 처리
        Intent intent = getIntent();
        Uri data = intent.getData();
        // A view intent with a non-empty web_url query parameter opens that page and skips the
        // target_url extra. The value is then retaken as all raw text after "web_url=", so later
        // parameters stay attached. For ?web_url=/a?b=1&c=2, getQueryParameter gives /a?b=1 but
        // the split gives /a?b=1&c=2. With two occurrences the split has three parts, and the
        // decoded value is kept.
        if (data != null) {
            String web_url = data.getQueryParameter("web_url");
            String add_type = data.getQueryParameter("type");
            if (web_url != null && !"".equals(web_url)) {
                String[] split_uri = data.toString().split("web_url=");
                if (split_uri.length == 2)
                    web_url = split_uri[1];

                // A value containing "http" anywhere is taken as absolute; otherwise it is
                // appended to the site URL. The type parameter is joined with &, so /a?b=1 with
                // type=2 becomes <site>/a?b=1&type=2.
                if (web_url.indexOf("http") >= 0) {
                    if (add_type != null)
                        targetUrl = web_url + "&type=" + add_type;
                    else
                        targetUrl = web_url;
                } else {
                    if (add_type != null)
                        targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url + "&type=" + add_type;
                    else
                        targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url;
                }
                openDeepLink(targetUrl);
                return;
            }
        }
        // 시작 URL 처리
        targetUrl = intent.getStringExtra("target_url");
        // The target_url extra, when present and non-empty, goes through openDeepLink; otherwise
        // the site's home URL loads.
        if (targetUrl != null && !"".equals(targetUrl)) {
            openDeepLink(targetUrl);
        } else {
            loadUrl(AppUtil.getSiteUrl(MainWeb.this));
        }
    }

    /**
     * Only when the FabMenu flag is "Y", a global-layout listener hides the floating menu while
     * the soft keyboard takes up screen space and shows it again afterwards.
     */
    private void setupFabVisibility() {
        // FAB 설정 처리
        if ("Y".equals(AppUtil.getMyData(MainWeb.this, "FabMenu"))) {
            // 키보드 조정: 키보드가 올라오면 FAB 숨김
            final ViewTreeObserver.OnGlobalLayoutListener list = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // r will be populated with the coordinates of your view that area still visible.
                    Rect r = new Rect();
                    webView.getWindowVisibleDisplayFrame(r);

                    // The height the root view loses to the visible frame approximates the
                    // keyboard height. A 2000 px root with a 1150 px visible frame gives 850,
                    // which exceeds the threshold AppUtil.GetPx returns for 100, so the menu
                    // hides.
                    int heightDiff = webView.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > AppUtil.GetPx(MainWeb.this, 100)) { // if more than 100 pixels, its probably a keyboard...
                        fabMenu.setVisibility(View.GONE);
                    } else {
                        fabMenu.setVisibility(View.VISIBLE);
                    }
                }
            };

            webView.getViewTreeObserver().addOnGlobalLayoutListener(list);
        }
    }

    /**
     * Handles intents delivered to the running activity without calling setIntent, so onResume's
     * dynamic-link lookup still reads the intent the activity last held. Push messages are
     * recognised by a from extra of "message". Other view intents repeat onCreate's web_url
     * handling or are matched against fixed URI prefixes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if ("message".equals(intent.getStringExtra("from"))) {
                targetUrl = intent.getStringExtra("target_url");
                if (targetUrl != null && !"".equals(targetUrl)) {
                    openDeepLink(targetUrl);
                } else {
                    loadUrl(AppUtil.getSiteUrl(MainWeb.this));
                }

                // A non-empty seq_no is reported back through sendReceiveInfo after the page load
                // has been requested.
                String str_seqno = intent.getStringExtra("seq_no");
                if (str_seqno != null && !"".equals(str_seqno)) {
                    sendReceiveInfo(str_seqno);
                }
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                AppUtil.PrintLogInfo("================uri" + String.valueOf(uri));
                if (uri != null) {
                    String web_url = uri.getQueryParameter("web_url");
                    String add_type = uri.getQueryParameter("type");
                    if (web_url != null && !"".equals(web_url)) {
                        // Same raw web_url extraction as in onCreate, which keeps any parameters
                        // after web_url that getQueryParameter would cut off.
                        String[] split_uri = uri.toString().split("web_url=");
                        if (split_uri.length == 2)
                            web_url = split_uri[1];

                        if (web_url.indexOf("http") >= 0) {
                            if (add_type != null)
                                targetUrl = web_url + "&type=" + add_type;
                            else
                                targetUrl = web_url;
                        } else {
                            if (add_type != null)
                                targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url + "&type=" + add_type;
                            else
                                targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url;
                        }
                        openDeepLink(targetUrl);
                        return;
                    }
                }
                // For the first prefix, the result query parameter picks the page function.
                // success calls doPostProcess, cancel calls doCancelProcess, and any other or
                // missing value calls doNoteProcess. These calls have no typeof guard, so the page
                // must define them.
                if (String.valueOf(uri).startsWith("ISP 커스텀스키마를 넣어주세요")) {
                    String result = uri.getQueryParameter("result");
                    if ("success".equals(result)) {
                        // 성공
                        loadUrl("javascript:doPostProcess();");
                    } else if ("cancel".equals(result)) {
                        // 취소
                        loadUrl("javascript:doCancelProcess();");
                    } else {
                        // 기타
                        loadUrl("javascript:doNoteProcess();");
                    }
                } else if (String.valueOf(uri).startsWith("계좌이체 커스텀스키마를 넣어주세요")) {
                } else if (String.valueOf(uri).startsWith("paypin 커스텀스키마를 넣어주세요")) {
                    loadUrl("javascript:doPostProcess();");
                } else if (String.valueOf(uri).startsWith("paynow 커스텀스키마를 넣어주세요")) {
                }
            }
        }
    }

    /**
     * Reports receipt of the push message numbered strSeqno together with the device UUID. Apart
     * from its cookies the response changes no state here, and a failure is only logged.
     */
    public void sendReceiveInfo(final String strSeqno) {
        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
        DeviceId deviceID = new DeviceId(MainWeb.this);
        RequestBody credential = RequestBody.create(MediaType.parse("multipart/form-data"), deviceID.getDeviceUuid().toString());
        RequestBody WebAppPUSH_SEQNO = RequestBody.create(MediaType.parse("multipart/form-data"), strSeqno);
        Call<ReceiveData> call = service.receivePushMessage(credential, WebAppPUSH_SEQNO);
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    boolean flag = "Y".equals(receiveData.getResult());
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

    /**
     * Prefers the token stored under new_token and otherwise asks FirebaseInstanceId for the
     * current one. If both are empty nothing is sent, and the receiver registered at the end
     * re-registers any token later delivered by broadcast. The receiver is registered whether or
     * not a token was found.
     */
    private void initFirebaseToken() {
        String refreshedToken = AppUtil.GetSharedPreferences(MainWeb.this, "new_token");
        if (refreshedToken != null && !"".equals(refreshedToken)) {
            registerToken(refreshedToken);
        } else {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null && !"".equals(refreshedToken)) {
                registerToken(refreshedToken);
            }
        }
        AppUtil.PrintLogInfo("=================> Firebase Token: " + refreshedToken);

        // 토큰 수신 등록
        registerTokenReceiver();
    }

    /**
     * Resumes the WebView, opens any pending dynamic link and notifies the page through
     * checkOnResume. On the first resume only, it also schedules checkAdminDevice one second
     * later.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 웹뷰 resume
        try {
            // WebView.onResume is looked up by reflection. Any failure, such as a missing method,
            // is printed and the rest of onResume continues.
            Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            String strWebLink = pendingDynamicLinkData.getLink().toString();
                            loadUrl(strWebLink);
                            // Replacing the intent means the next resume finds no link in it, so a
                            // dynamic link opens only once.
                            setIntent(new Intent()); // 링크는 한 번만 처리
                            AppUtil.SetSharedPreferences(MainWeb.this, "isDynamicLink", "Y");
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppUtil.PrintLogInfo("getDynamicLink:onFailure" + e.getMessage());
                    }
                });


        // Below API 21, CookieSyncManager syncs cookies; it is started here and stopped in
        // onPause. setWebView has already created its instance, which getInstance requires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }

        // 자바스크립트 실행: onResume()
        webView.loadUrl("javascript:if (typeof checkOnResume === 'function') checkOnResume('" + customNo + "');");

        // firstResume limits the admin-device check, and through it the banner download, to the
        // first resume of this activity instance.
        if (firstResume) {
            firstResume = false;
            resumeRunnable = new Runnable() {
                @Override
                public void run() {
                    // 관리자 체크
                    checkAdminDevice();
                }
            };

            handler.postDelayed(resumeRunnable, 1000);
        }
    }

    /**
     * Stops cookie syncing below API 21, then notifies the page and pauses the WebView.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        // 자바스크립트 실행: onPause()
        webView.loadUrl("javascript:if (typeof checkOnPause === 'function') checkOnPause('" + customNo + "');");

        // 웹뷰 pause
        try {
            // The checkOnPause hook is issued just before this reflective call pauses the WebView;
            // a failed lookup is only printed.
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending hide and pending callbacks are removed before the activity is torn down. Then the
     * broadcast receiver, the Kakao session callback and the scroll listener registered during
     * creation are released.
     */
    @Override
    protected void onDestroy() {
        // 핸들러 작업 삭제
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(pendingRunnable);

        super.onDestroy();

        // 토큰 수신 해제
        unregisterTokenReceiver();

        // 카카오톡 로그인 해제
        Session.getCurrentSession().removeCallback(kakaoCallback);

        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With isFinish true the dialog's button closes the activity; otherwise it only dismisses the
     * dialog.
     */
    public void alertMessage(String message, boolean isFinish) {
        MaterialDialog.SingleButtonCallback listener;
        // 화면 종료라면
        if (isFinish) {
            listener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            };
        } else {
            listener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            };
        }

        dialogHelper.alertMessage(message, listener);
    }

    /**
     * Finds the views and wires every control. The GestureUI flag decides pull-to-refresh and
     * swipe gestures: "1" and "Y" enable both, "2" gestures only (see setWebView), "3" refresh
     * only, and "4" and "N" neither. It ends by scheduling checkAppVersion with the random delay
     * set here.
     */
    public void setControl() {
        dialogHelper = new DialogHelper(MainWeb.this);

        progressBar = findViewById(R.id.pro);

        // HideProgressBar "Y" hides the bar, but the web clients still receive it in setWebView.
        if ("Y".equals(AppUtil.getMyData(MainWeb.this, "HideProgressBar"))) {
            progressBar.setVisibility(View.GONE);
        }

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is allowed only while the page sits at its top and the GestureUI mode
        // permits it. Any scroll away from the top disables it, so a downward scroll inside the
        // page is not taken as a refresh pull. The listener reads the webView field at call time;
        // the field is assigned a few lines below.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0) {
                    if ("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "3".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
                        swipeRefresh.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        };
        // The listener is attached to the swipe layout's tree observer, which reports scrolls from
        // views in the same window, including the WebView.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        webView = findViewById(R.id.webView);
        // History, cache including disk files, and the displayed content are cleared, so each
        // launch starts from an empty view.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        webViews.add(webView);

        // Tag 0 marks the base level: goBack finishes the app at level 0 but closes views tagged
        // higher.
        webView.setTag(0);
        webView.requestFocus();

        // Modes without refresh turn the layout off at startup. For a value outside the six listed
        // modes it stays on until the first scroll.
        if ("4".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "2".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "N".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
            swipeRefresh.setEnabled(false);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The mode is rechecked at refresh time, and the spinner is cleared in every case
                // so it never stays visible.
                if ("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "3".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        LinearLayout layoutContainer = findViewById(R.id.layoutContainer);
        LinearLayout layoutLineBottom = findViewById(R.id.layout_line_bottom);
        LinearLayout layoutAdmob = findViewById(R.id.layout_admob_top);

        //버전명 로딩
        versionCode = String.valueOf(102);
        // Fixed version strings, not read from the package.
        versionName = "1.0";

        // Control Init
        dimmLayer = findViewById(R.id.layoutDimm);
        // The dim layer shows while the floating menu is expanded. A tap on it collapses the menu,
        // and the menu's listener then hides the layer again.
        dimmLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });

        popupLayer = findViewById(R.id.layerPopup);

        fabMenu = findViewById(R.id.fab_menu);
        if (!"Y".equals(AppUtil.getMyData(MainWeb.this, "FabMenu"))) {
            fabMenu.setVisibility(View.GONE);
        }
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                dimmLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                dimmLayer.setVisibility(View.GONE);
            }
        });

        // The three floating actions go back, forward and reload, and each collapses the menu
        // afterwards.
        FloatingActionButton actionButton1 = findViewById(R.id.fab_action1);
        actionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                fabMenu.collapse();
            }
        });

        FloatingActionButton actionButton2 = findViewById(R.id.fab_action2);
        actionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
                fabMenu.collapse();
            }
        });

        FloatingActionButton actionButton3 = findViewById(R.id.fab_action3);
        actionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReload();
                fabMenu.collapse();
            }
        });

        // End Control Init

        // Menu Init
        menuPrev = findViewById(R.id.menu_prev);
        menuNext = findViewById(R.id.menu_next);
        ImageView menuHome = findViewById(R.id.menu_home);
        ImageView menuReload = findViewById(R.id.menu_refresh);
        ImageView menuExit = findViewById(R.id.menu_exit);
        // Each popup-menu button acts and then slides the menu down, which also cancels its
        // five-second auto-hide.
        menuPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                downToBottom();
            }
        });

        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
                downToBottom();
            }
        });

        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                downToBottom();
            }
        });

        menuReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReload();
                downToBottom();
            }
        });

        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppFinish();
                downToBottom();
            }
        });

        // End Menu Init

        // Bottom Navi Init
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        // Bottom items map to back, settings, home, bookmarks and the more-menu sheet. Returning
        // true lets the tapped item show as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.navigation_menu1:
                                // 이전
                                goBack();
                                break;
                            case R.id.navigation_menu2:
                                // 설정
                                appSetting();
                                break;
                            case R.id.navigation_menu3:
                                // 메인
                                goHome();
                                break;
                            case R.id.navigation_menu4:
                                // 북마크
                                openBookmark();
                                break;
                            case R.id.navigation_menu5:
                                // 정보
                                viewMoreMenu();
                                break;
                        }
                        return true;
                    }
                });

        // BottomMenu 설정 Y일때만 활성화
        if (!"Y".equals(AppUtil.getMyData(MainWeb.this, "BottomMenu"))) {
            // Unless BottomMenu is "Y", the bottom navigation and both divider lines are hidden,
            // though their listener stays attached.
            LinearLayout layoutLine = findViewById(R.id.layout_line);
            layoutLine.setVisibility(View.GONE);
            layoutLineBottom.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.GONE);
        }

        // End Bottom Navi Init

        delayTime = (int) (Math.random() * 10) + 5;
        // Math.random()*10 truncates to 0 through 9, and adding 5 gives 5 to 14, so the delay is
        // 5000 to 14000 ms. For example, 0.37 gives 3, then 8, then 8000 ms.
        delayTime = delayTime * 1000;
        AppUtil.PrintLogInfo("delayTime: " + String.valueOf(delayTime));

        // Called last so checkAppVersion uses the delay just computed.
        checkAppVersion();
    }

    /**
     * Requires viewMoreMenu to have run first, since viewMoreMenu creates the fragment held in
     * moreMenuFragment.
     */
    public void closeBottomView() {
        moreMenuFragment.dismiss();
    }

    /**
     * Loads the site home in the base web view, not in a focused popup view.
     */
    public void goHome() {
        String homeUrl = AppUtil.getSiteUrl(MainWeb.this);
        webView.loadUrl(homeUrl);
    }

    public void viewMoreMenu() {
        moreMenuFragment = new MoreMenuFragment();
        moreMenuFragment.show(getSupportFragmentManager(), moreMenuFragment.getTag());
    }

    /**
     * Plays the slide-down animation and hides the popup at once. It then cancels any pending
     * auto-hide so that timer cannot fire on an already hidden menu.
     */
    public void downToBottom() {
        // 애니메이션 처리
        Animation slideDown = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_down);
        popupLayer.startAnimation(slideDown);
        popupLayer.setVisibility(View.GONE);

        // 이미 타이머가 동작중이면 삭제
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Sets the back and forward icons from the base web view's history, slides the popup in, and
     * schedules it to slide out after five seconds.
     */
    public void upToBottom() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        int curidx = mWebBackForwardList.getCurrentIndex();

        // An index above 0 means there is a page to go back to; an index below size minus 1 means
        // there is a page to go forward to. With three entries at index 2, back shows enabled and
        // forward disabled.
        if (curidx > 0) {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev));
        } else {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev_un));
        }

        if (curidx < mWebBackForwardList.getSize() - 1) {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next));
        } else {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next_un));
        }

        // 애니메이션 처리
        Animation slideUp = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_up);
        popupLayer.startAnimation(slideUp);
        popupLayer.setVisibility(View.VISIBLE);

        // 핸들러 처리
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                downToBottom();
            }
        };

        // 5초 뒤 슬라이드 다운
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Configures the base web view: user agent, cookies, storage, zoom, caches and text size. It
     * then attaches the client, the script bridge, the chrome client and the download listener,
     * plus a swipe gesture detector for GestureUI "1", "2" or "Y".
     */
    public void setWebView() {
        // 유저 에이젼트 확장처리
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a fixed marker to the default user agent, so every request from this view
        // carries it.
        webView.getSettings().setUserAgentString(userAgent + " BELVANO-ANDROID");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        } else {
            // From API 21, third-party cookies must be allowed per WebView. Before that,
            // createInstance must run before CookieSyncManager.getInstance can be used in onResume
            // and onPause.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows AppUtil.isWebviewDebug, and the setting applies to every
            // WebView in the app process.
            webView.setWebContentsDebuggingEnabled(AppUtil.isWebviewDebug());
        }

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        //기본 텍스트 인코딩
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //자바스트립트 사용 허가
        webView.getSettings().setJavaScriptEnabled(true);
        //더블 탭 / 핀치-줌 설정
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        //플러그인 사용 허가
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //DOM 스토리지 사용 허가
        webView.getSettings().setDomStorageEnabled(true);
        //데이터베이스 사용 허가
        webView.getSettings().setDatabaseEnabled(true);
        //웹뷰 캐시 사용 허가
        File cacheDir = getCacheDir();
        // The cache directory is created if missing and then used as the application cache path.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        webView.getSettings().setAppCachePath(cacheDir.getPath());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixing text zoom at 100% keeps the system font size from scaling page text.
            webView.getSettings().setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, following the WebView's own rules.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 사용자 정의 WebViewClient 설정
        webClient = new AppWebViewClient(MainWeb.this, progressBar);
        // The WebViewClient and the chrome client both receive progressBar.
        webView.setWebViewClient(webClient);

        // 사용자 정의 Bridge 인터페이스 설정
        JsBridge jsBridge = new JsBridge(MainWeb.this, webView);
        // The bridge is exposed to page scripts as window.android.
        webView.addJavascriptInterface(jsBridge, "android");

        // 사용자 정의 WebChromeClient 설정
        chromeClient = new MyWebChromeClient(MainWeb.this, webView, progressBar, 0);
        webView.setWebChromeClient(chromeClient);

        // WebView 다운로드 리스너
        setWebviewDownload();

        webView.setHapticFeedbackEnabled(false);

        if ("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "2".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
            SwipeGestureListener swipeGesture = new SwipeGestureListener(this);
            webView.setGestureDetector(new GestureDetector(this, swipeGesture));
        }
    }

    /**
     * Routes WebView downloads by URL. data: URLs are decoded and saved locally, blob: URLs are
     * handed to the page's app_send script, and anything else goes to the system DownloadManager.
     */
    public void setWebviewDownload() {
        // WebView 다운로드 리스너
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String useragent, String contentDisposition, final String mimetype, long contentLength) {
                if (url.startsWith("data:")) {
                    createAndSaveFileFromBase64Url(url);
                    return;
                }
                if (url.startsWith("blob:")) {
                    getBase64StringFromBlobUrl(url);
                    return;
                }

                final MimeTypeMap mtm = MimeTypeMap.getSingleton();
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                final Uri uriP = Uri.parse(url);
                // The default name is the URL's last path segment, or one guessed from the URL and
                // MIME type when there is none. A filename= in Content-Disposition overrides it:
                // the text after the 9 characters of "filename=" loses its quotes and everything
                // from its last semicolon. For example, attachment; filename="r%20a.pdf" gives
                // r%20a.pdf, and URL decoding then gives r a.pdf.
                String tmp_filename = uriP.getLastPathSegment() != null ? uriP.getLastPathSegment() : URLUtil.guessFileName(url, null, mimetype);
                int pos = contentDisposition.toLowerCase().lastIndexOf("filename=");
                if (pos >= 0) {
                    tmp_filename = (contentDisposition.substring(pos + 9)).replace("\"", "");
                    int temppos = tmp_filename.lastIndexOf(";");
                    if (temppos > 0)
                        tmp_filename = tmp_filename.substring(0, temppos);
                }
                String fileName = tmp_filename;
                if (fileName != null && !"".equals(fileName)) {
                    try {
                        fileName = URLDecoder.decode(fileName, "UTF-8");
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }

                String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                DownloadManager.Request request = new DownloadManager.Request(uriP);
                // The page's cookies for this URL and its user agent are copied onto the request,
                // so the download manager fetches with the same session as the page.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", useragent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(fileName);
                request.setDescription(url);
                request.setMimeType(mimetype);
                // Files land in the public Downloads directory, which is created first if missing,
                // and a notification appears when the download completes.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                manager.enqueue(request);
            }
        });
    }

    /**
     * Saves a data: URL of the form data:<type>/<subtype>;base64,<payload> to the public Downloads
     * directory. The file is named with the current time in milliseconds plus an extension, and a
     * notification that opens it is then posted.
     */
    public void createAndSaveFileFromBase64Url(String url) {
        // The extension is the text between the first slash and the first semicolon, so
        // data:application/pdf;base64,... gives pdf. Any subtype containing spreadsheetml becomes
        // xlsx.
        String fileType = url.substring(url.indexOf("/") + 1, url.indexOf(";"));
        if (fileType.indexOf("spreadsheetml") >= 0)
            fileType = "xlsx";
        String fileName = System.currentTimeMillis() + "." + fileType;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Everything after the first comma is the Base64 payload.
            String base64EncodedString = url.substring(url.indexOf(",") + 1);
            byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(file);
            os.write(decodedBytes);
            os.close();
            // The media scan makes the new file visible to other apps; its completion is ignored.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            String filenameArray = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From API 24 file URIs cannot be handed to other apps, so a FileProvider content URI
            // with a read grant is used. Earlier versions use the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "net.belvano.s0.fileprovider", file);
                intent.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
            }

            String appName = getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String app_no = getString(R.string.app_number);

            // A notification channel is required from API 26; the app number serves as the channel
            // id and the app name as its label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(app_no, appName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), app_no);
            // The current time in milliseconds, truncated to int, serves as the request code, so
            // the pending intent varies per download. Notification id 0 means each new download
            // notice replaces the previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis()), intent, PendingIntent.FLAG_ONE_SHOT);
            int numMessages = 0;
            notificationBuilder.setContentTitle(file.getPath()).setContentText("Download completed !!!")
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(numMessages, notification);
        } catch (Exception e) {
            // Any failure while writing, scanning or notifying ends in the same toast.
            Toast.makeText(getApplicationContext(), "Error downloading", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Blob URLs can only be read inside the page, so their conversion is handed to the page's
     * app_send function, which is called without a typeof guard.
     */
    public void getBase64StringFromBlobUrl(String url) {
        if (url.startsWith("blob")) {
            String data = "javascript: app_send('" + url + "')";
            webView.loadUrl(data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here; leaving the app goes through goBack's confirmation
            // dialog.
            return goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts on the focused view only when it is a MyWebView, reading its level from its tag. With
     * history it goes back; without, a level above 0 closes its window by script, and level 0 asks
     * to finish the app. It returns true in every case, including when focus is elsewhere and
     * nothing happens.
     */
    public boolean goBack() {
        View curView = getCurrentFocus();

        if (curView != null && curView instanceof MyWebView) {
            MyWebView curWebView = (MyWebView) getCurrentFocus();
            int viewlevel = Integer.valueOf(curWebView.getTag().toString());

            if (curWebView.canGoBack()) {
                if (checkLogin()) {         //로그인 안되어있으면 진행하지 않음
                    return true;
                }

                curWebView.goBack();
            } else {
                if (viewlevel > 0) { //2번째 이상 열린 화면은 닫아줌
                    curWebView.loadUrl("javascript:self.close()");
                } else {                    //첫번째 뷰는 앱 종료
                    AppFinish();
                }
            }
        }

        return true;
    }

    /**
     * Goes back one page only when the focused view is the base view at level 0 and has history;
     * focused popup views are left alone.
     */
    public void goBackScript(int history) {
        View curView = getCurrentFocus();

        if (curView != null && curView instanceof MyWebView) {
            MyWebView curWebView = (MyWebView) getCurrentFocus();
            int viewlevel = Integer.valueOf(curWebView.getTag().toString());

            if (viewlevel == 0) {
                if (curWebView.canGoBack()) {
                    if (checkLogin()) {         //로그인 안되어있으면 진행하지 않음
                        return;
                    }

                    curWebView.goBack();
                }
            }
        }
    }

    public void goReload() {
        // Reloads through a script in the base web view rather than through WebView.reload.
        webView.loadUrl("javascript:document.location.reload();");
    }

    public void goNextScript() {
        // Goes forward in the view the chrome client reports as main, rather than in the focused
        // view.
        WebView curwebView = chromeClient.getMainWebView();
        if (curwebView.canGoForward())
            curwebView.goForward();
    }

    public void appSetting() {
        // When AllPushReceiveList is "Y", the notice screen opens with code 102, and its link
        // extra is loaded on return. Otherwise AppUtil.AlertPush handles the request.
        if ("Y".equals(AppUtil.getMyData(MainWeb.this, "AllPushReceiveList"))) {
            Intent intent = new Intent(MainWeb.this, NoticeMain.class);
            startActivityForResult(intent, 102);
        } else {
            AppUtil.AlertPush(this);
        }
    }

    public void appSettingGo() {
        Intent intent = new Intent(MainWeb.this, NoticeMain.class);
        startActivityForResult(intent, 102);
    }

    /**
     * Asks for confirmation; the activity finishes only when the dialog's button is tapped.
     */
    public void AppFinish() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        dialogHelper.alertMessageWithImage(R.string.notice_title, getString(R.string.message_finish), listener, R.layout.image_dialog);
    }

    public void popupMessage(String strMsg) {
        dialogHelper.alertMessage(R.string.notice_title, strMsg);
    }

    public void loadUrl(String strUrl) {
        webView.loadUrl(strUrl);
    }

    /**
     * URLs on the site's host or its subdomains load in the WebView. Any other URL is offered to
     * other apps, and a failure such as no matching app is only printed.
     */
    private void openDeepLink(String strUrl) {
        if (isSiteUrl(strUrl)) {
            loadUrl(strUrl);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only http or https URLs whose host, compared in lowercase, equals the site's host or
     * ends with a dot plus it. For a site host example.com, m.example.com passes, while
     * badexample.com and example.com.other.io fail. Any backslash is rejected outright, so the
     * result never depends on how a backslash would be parsed.
     */
    public boolean isSiteUrl(String strUrl) {
        if (strUrl == null || strUrl.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(strUrl);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        String siteHost = Uri.parse(AppUtil.getSiteUrl(MainWeb.this)).getHost();
        if (host == null || siteHost == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        siteHost = siteHost.toLowerCase(Locale.ROOT);
        return host.equals(siteHost) || host.endsWith("." + siteHost);
    }

    public void finishDialog() {
        finish();
    }

    /**
     * The Kakao session sees the result first and consumes its own login results. RESULT_OK
     * results then route by request code. Other results answer a pending file chooser with null
     * for code 1, so the page can open it again, or finish the activity for code 201.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri[] results = null;
            if (requestCode == requestTargetUrl) {
                String loadUrl = data.getStringExtra("target_url");
                if (loadUrl != null && !"".equals(loadUrl)) {
                    loadUrl(loadUrl);
                }
            } else if (requestCode == requestUploadFile) {
                // Shows the first file's name and, for several files, the word_included text plus
                // the count. JSONObject.quote turns it into a quoted script string with its quotes
                // and backslashes escaped.
                selectedPaths = data.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {
                    String fileName = AppUtil.GetFilename(selectedPaths[0]);

                    if (selectedPaths.length != 1) {
                        fileName += " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    webView.loadUrl("javascript:setUploadImage(" + JSONObject.quote(fileName) + ")");
                }
            } else if (requestCode == requestPickPicture) {
                selectedPaths = data.getStringArrayExtra("all_path");
                // Only the number of picked pictures reaches the page; the paths stay in
                // selectedPaths.
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == requestUploadFiles) {
                selectedPaths = data.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {
                    String fileName = AppUtil.GetFilename(selectedPaths[0]);

                    if (selectedPaths.length != 1) {
                        fileName += " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    webView.loadUrl("javascript:setUploadImage(" + JSONObject.quote(fileName) + ")");
                }
            } else if (requestCode == requestPickPictures) {
                selectedPaths = data.getStringArrayExtra("all_path");
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == requestInstallApk) {
                // Returning from the install-permission settings offers the APK saved by the last
                // DownloadApk call.
                showInstallPrompt(new File(apkPath));
            } else if (requestCode == 1) {
                // From API 21 the chooser gets an array of one of three kinds. Single data gives
                // one URI converted by getUriFromIntent, multiple picks give the raw URIs of every
                // clip item, and a null intent gives the stored capture path. Each answer is
                // followed by clearing the callback so it is not answered twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback == null)
                        return;

                    if (data != null) {
                        if (data.getData() != null) {
                            results = new Uri[]{getUriFromIntent(data)};
                            filePathCallback.onReceiveValue(results);
                            filePathCallback = null;
                        } else if (data.getClipData() != null) {
                            ClipData cd = data.getClipData();
                            int counts = cd.getItemCount();
                            results = new Uri[counts];
                            for (int i = 0; i < counts; i++) {
                                Uri item = cd.getItemAt(i).getUri();
                                results[i] = item;
                            }
                            filePathCallback.onReceiveValue(results);
                            filePathCallback = null;
                        }
                    } else {
                        results = new Uri[]{getUriFromIntent(data)};
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    }
                } else {
                    if (requestCode == 201) {
                        return;
                    }
                    if (uploadMessage == null)
                        return;
                    // Below API 21 the single-URI callback receives the converted path or the
                    // capture path.
                    Uri result = getUriFromIntent(data);
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            } else if (requestCode == 102) {
                // The notice screen's link extra is loaded as returned.
                String loadUrl = data.getStringExtra("link");
                loadUrl(loadUrl);
            }
        } else {
            if (requestCode == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback == null)
                        return;

                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else {
                    if (uploadMessage == null)
                        return;

                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            } else if (requestCode == 201) {
                finish();
            }
        }
    }

    /**
     * A result with a data string becomes a file: URI of the real path from UriPathUtils, so
     * /storage/emulated/0/DCIM/a.jpg gives file:/storage/emulated/0/DCIM/a.jpg. With no data,
     * captureType picks the stored camera or video path, and null is returned when that path is
     * unset.
     */
    private Uri getUriFromIntent(Intent data) {
        Uri result = null;

        if (data != null && !TextUtils.isEmpty(data.getDataString())) {
            String filePathFromSDK = UriPathUtils.getRealPath(MainWeb.this, data.getData());
            String filePathForWebView = "file:" + filePathFromSDK;
            result = Uri.parse(filePathForWebView);
        } else {
            if (captureType == 0) {
                if (cameraPhotoPath != null) {
                    result = Uri.parse(cameraPhotoPath);
                }
            } else if (captureType == 1) {
                if (videoPhotoPath != null) {
                    result = Uri.parse(videoPhotoPath);
                }
            }
        }

        return result;
    }

    /**
     * Asks the server whether this device is an admin device for the app number. A body with
     * result "Y" stores IsClientAdmin as "Y", any other body stores "N", and the message becomes
     * ClientAdminID. Banner loading follows any response, even one with an empty body, but not a
     * network failure.
     */
    private void checkAdminDevice() {
        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
        String strAppNo = getString(R.string.app_number);
        RequestBody app_no = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNo);

        DeviceId deviceID = new DeviceId(MainWeb.this);
        RequestBody credential = RequestBody.create(MediaType.parse("multipart/form-data"), deviceID.getDeviceUuid().toString());

        Call<ReceiveDataMessage> call = service.checkAdminDevice(app_no, credential);
        call.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage receiveData = response.body();
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                        AppUtil.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "Y");
                    } else {
                        AppUtil.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "N");
                    }
                    AppUtil.SetSharedPreferences(MainWeb.this, "ClientAdminID", receiveData.getMessage());
                }
                loadBannerImages();
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    /**
     * Keeps the current page's title and link for bookmarks and logs the link to analytics.
     */
    public void savePageInfo(String pageLink, String pageTitle) {
        pageInfo[0] = pageTitle;
        pageInfo[1] = pageLink;

        writeFirebaseLog(pageLink);
    }

    /**
     * Builds a share chooser whose first row copies the current URL and whose other rows are the
     * apps that accept plain-text sends, minus activities with clipboard in their class name.
     * Labels and icons share indexes with the rows, while the package and class lists start at the
     * second row, so tapping row 3 uses entry 2 of pkgs and clss.
     */
    public void openShareDialog() {
        final List<String> labels = new ArrayList<>();
        final List<Drawable> icons = new ArrayList<>();
        final List<String> pkgs = new ArrayList<>();
        final List<String> clss = new ArrayList<>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> launchables = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final PackageManager packageManager = getPackageManager();
        //화면에 보여질 데이터는 어댑터를 통해 ListView의 항목에 연결되기 때문에 어댑터가 필요하다.
        //커스터마이징 하기 위해 어댑터를 상속받은 객체를 사용한다.
        //커스터마이징을 위해 별로의 레이아웃으로 제작되어 있다.
        labels.add("Copy to Clipboard");
        icons.add(getResources().getDrawable(R.drawable.ic_copy));

        for (int i = 0; i < launchables.size(); i++) {
            ResolveInfo dataItem = launchables.get(i);
            if (dataItem.activityInfo.name.indexOf("clipboard") < 0) {
                labels.add(dataItem.loadLabel(packageManager).toString());
                icons.add(dataItem.loadIcon(packageManager));
                pkgs.add(dataItem.activityInfo.applicationInfo.packageName);
                clss.add(dataItem.activityInfo.name);
            }
        }
        // Rows are recycled through a view holder stored as the row's tag, and a new holder is
        // created only when no view is passed in.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_share, labels) {
            ViewHolder holder;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) MainWeb.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_share, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.ivIcon);
                    holder.title = convertView.findViewById(R.id.tvTitle);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(labels.get(position));
                holder.icon.setImageDrawable(icons.get(position));
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView title;
            }
        };

        AlertDialog.Builder alert_internet = new AlertDialog.Builder(MainWeb.this);
        alert_internet.setTitle(getString(R.string.share_current_webpage));
        alert_internet.setPositiveButton(getString(R.string.notice_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        alert_internet.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The link shared is the base web view's current URL.
                String nLink = webView.getUrl();

                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Title", nLink);
                    clipboard.setPrimaryClip(clip);
                    AppUtil.showToast(MainWeb.this, getResources().getString(R.string.alert_copy_clipboard));
                } else {
                    Intent exportIntent = new Intent(android.content.Intent.ACTION_SEND);
                    exportIntent.setComponent(new ComponentName(pkgs.get(which - 1), clss.get(which - 1)));
                    exportIntent.putExtra(Intent.EXTRA_TEXT, nLink);
                    //content intent type
                    exportIntent.setType("text/plain");
                    startActivity(exportIntent);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alert_internet.create();
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.copyFrom(dialog.getWindow().getAttributes());
        // The width and height come from AppUtil.GetPx for 400 and 480 and are applied after show,
        // so they take effect on the displayed window.
        lpWindow.width = AppUtil.GetPx(MainWeb.this, 400);
        lpWindow.height = AppUtil.GetPx(MainWeb.this, 480);

        dialog.show();
        dialog.getWindow().setAttributes(lpWindow);
    }

    /**
     * Loads saved bookmarks and, when there are none, seeds and saves a Home entry in slot 1
     * pointing at the site URL. A tap on an entry loads it and closes the list, and the positive
     * button opens a title input prefilled with the current page title.
     */
    public void openBookmark() {
        bookmarks = getListBookmark();
        if (bookmarks.size() == 0) {
            NoticeSelection item = new NoticeSelection();
            item.no = 1;
            item.strValue[0] = "Home";
            item.strValue[1] = AppUtil.getSiteUrl(MainWeb.this);
            bookmarks.add(item);

            AppUtil.SetSharedPreferences(MainWeb.this, "bm_title_1", "Home");
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_url_1", item.strValue[1]);
        }

        bookmarkAdapter = new BookmarkAdapter(MainWeb.this, bookmarks, new BookmarkAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(NoticeSelection item) {
                        webView.loadUrl(item.strValue[1]);
                        bookmarkDialog.dismiss();
                    }
                });

        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialogHelper.alertMessage_input(getString(R.string.bookmark_title), pageInfo[0]);
            }
        };

        MaterialDialog.SingleButtonCallback negativeListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };

        bookmarkDialog = dialogHelper.alertMessage(bookmarkAdapter, positiveListener, negativeListener);
    }

    /**
     * Adds the current page under the given title in the next free slot, numbered from 1, so with
     * three saved it goes into slot 4. With 20 saved nothing is stored, though the adapter is
     * still refreshed. This requires openBookmark to have created the adapter.
     */
    public void addBookmark(String title) {
        bookmarks = getListBookmark();
        int addNo = bookmarks.size();
        if (addNo < 20) {
            NoticeSelection item = new NoticeSelection();
            item.no = addNo + 1;
            item.strValue[0] = title;
            item.strValue[1] = pageInfo[1];
            bookmarks.add(item);
            bookmarkAdapter.changeData(bookmarks);

            // 북마크 정보 저장 (최대 20개까지 저장됨...)
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_title_" + String.valueOf(addNo + 1), title);
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_url_" + String.valueOf(addNo + 1), pageInfo[1]);
        }

        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Reads slots 1 to 20 in order and stops at the first empty URL, so a gap hides all later
     * slots. With slots 1, 2 and 4 filled, only two entries return.
     */
    public List<NoticeSelection> getListBookmark() {
        List<NoticeSelection> bmList = new ArrayList<NoticeSelection>();
        int num = 0;
        for (int i = 0; i < 20; i++) {
            num = num + 1;
            String url = AppUtil.GetSharedPreferences(MainWeb.this, "bm_url_" + String.valueOf(num));
            if ("".equals(url))
                break;
            String title = AppUtil.GetSharedPreferences(MainWeb.this, "bm_title_" + String.valueOf(num));
            NoticeSelection item = new NoticeSelection();
            item.no = num;
            item.strValue[0] = title;
            item.strValue[1] = url;
            bmList.add(item); // 최대 20개까지 가능함...
        }
        return bmList;
    }

    /**
     * Runs only when ChangeBanner is "Y". A "Y" result supplies a splash image URL, a banner image
     * URL and a banner link. An empty image clears its stored path, and an empty link falls back
     * to the site URL.
     */
    private void loadBannerImages() {
        if (!"Y".equals(AppUtil.getMyData(MainWeb.this, "ChangeBanner"))) {
            return;
        }

        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);

        String strAppNo = getString(R.string.app_number);
        RequestBody app_no = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNo);

        Call<ReceiveData> call = service.selectLatestImage(app_no);
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    boolean flag = "Y".equals(receiveData.getResult());
                    if (flag) {
                        String bannerList[] = new String[2];    // 총 2개의 이미지
                        int listCount = 2;                      // 다운로드 받을 수 있는 최대 갯수

                        // [0]: 스플래시 이미지
                        String tmpImageUrl = receiveData.getInfo(0);
                        if (tmpImageUrl != null && !"".equals(tmpImageUrl)) {
                            bannerList[0] = tmpImageUrl;
                        } else {
                            bannerList[0] = "";
                            AppUtil.SetSharedPreferences(MainWeb.this, "Splash", "");
                        }

                        // [1]: 배너 이미지
                        tmpImageUrl = receiveData.getInfo(1);

                        // [2]: 배너 링크
                        String banner_link = receiveData.getInfo(2);
                        if (banner_link != null && !"".equals(banner_link)) {
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner_link", banner_link);
                        } else {
                            String app_url = AppUtil.getSiteUrl(MainWeb.this);
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner_link", app_url);
                        }

                        if (tmpImageUrl != null && !"".equals(tmpImageUrl)) {
                            bannerList[1] = tmpImageUrl;
                        } else {
                            bannerList[1] = "";
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner", "");
                            // With no banner image only the splash entry is processed, so
                            // listCount drops to 1.
                            listCount = 1;
                        }

                        // 이미지 다운로드
                        downloadBannerImages(bannerList, 0, listCount);         // 다운로드
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("ImagesResourceCheck error:" + t.getMessage());
            }
        });
    }

    /**
     * Walks the URL array one entry per step from idx up to nMax. It moves on after a skip, a
     * success or a failure, so downloads run one at a time. Entry 0 becomes the Splash image and
     * any later one the Banner image. The stored path is set before the download, and an existing
     * file of the same name is reused.
     */
    private void downloadBannerImages(final String arrUrl[], final int idx, final int nMax) {
        if (idx >= nMax) return;
        if (arrUrl[idx] == null || "".equals(arrUrl[idx])) {
            downloadBannerImages(arrUrl, idx + 1, nMax);
        } else {
            final String url = arrUrl[idx];
            final String filename = AppUtil.GetFilename(url);
            if (idx == 0) {
                AppUtil.SetSharedPreferences(MainWeb.this, "Splash", getFilesDir().toString() + "/" + filename);
                File file = new File(getFilesDir(), filename);
                // An existing splash file skips its download and moves on to the next entry.
                if (file.exists())
                    downloadBannerImages(arrUrl, idx + 1, nMax);
                else {
                    RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(MainWeb.this);
                    Call<ResponseBody> call1 = retrofitServiceFactory.createService(ServiceAPI.class).downloadUrl(url);
                    call1.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response != null && response.body() != null) {
                                try {
                                    File destinationFile = new File(getFilesDir(), filename);
                                    byte[] body = response.body().bytes();
                                    FileOutputStream outputStream = new FileOutputStream(destinationFile);
                                    outputStream.write(body);
                                    outputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            downloadBannerImages(arrUrl, idx + 1, nMax);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            downloadBannerImages(arrUrl, idx + 1, nMax);
                        }
                    });
                }
            } else {
                AppUtil.SetSharedPreferences(MainWeb.this, "Banner", getFilesDir().toString() + "/" + filename);
                File file = new File(getFilesDir(), filename);
                // When the banner file already exists nothing further runs. loadBannerImages
                // passes at most two entries, so no step is left after this one.
                if (!file.exists()) {
                    RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(MainWeb.this);
                    Call<ResponseBody> call1 = retrofitServiceFactory.createService(ServiceAPI.class).downloadUrl(url);
                    call1.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response != null && response.body() != null) {
                                try {
                                    File destinationFile = new File(getFilesDir(), filename);
                                    byte[] body = response.body().bytes();
                                    FileOutputStream outputStream = new FileOutputStream(destinationFile);
                                    outputStream.write(body);
                                    outputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            downloadBannerImages(arrUrl, idx + 1, nMax);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            downloadBannerImages(arrUrl, idx + 1, nMax);
                        }
                    });
                }
            }
        }
    }

    /**
     * Downloads an APK from a path relative to the site URL into the app's files directory, then
     * checks whether installs from this app are permitted. The path is stored in apkPath first so
     * the settings round trip can reuse it, and a failed request is ignored.
     */
    public void DownloadApk(String strUrl) {
        final String url = AppUtil.getSiteUrl(MainWeb.this) + strUrl;
        final String filename = AppUtil.GetFilename(strUrl);
        apkPath = getFilesDir().toString() + "/" + filename;

        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(MainWeb.this);
        Call<ResponseBody> call1 = retrofitServiceFactory.createService(ServiceAPI.class).downloadUrl(url);
        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        File destinationFile = new File(getFilesDir(), filename);
                        byte[] body = response.body().bytes();
                        FileOutputStream outputStream = new FileOutputStream(destinationFile);
                        outputStream.write(body);
                        outputStream.close();

                        checkInstallPermission(destinationFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * From API 26 the per-app install permission is checked; if it is missing, a dialog leads to
     * this app's unknown-sources settings. Earlier versions read the install-from-unknown-sources
     * setting and lead to the security settings when it is not 1. Either settings screen returns
     * with requestInstallApk, and a permitted install goes straight to the install prompt.
     */
    private void checkInstallPermission(File file) {
        // Android 8.0 이상의 경우 권한 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                MaterialDialog.SingleButtonCallback listener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 사용자가 권한을 허용하도록 유도하는 인텐트
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, requestInstallApk);
                    }
                };

                dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, listener);
            } else {
                showInstallPrompt(file);
            }
        } else {
            try {
                // Android 7.1 이하는 사용자 출처 확인
                int allowInstall = Settings.System.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (allowInstall != 1) {
                    MaterialDialog.SingleButtonCallback listener = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivityForResult(intent, requestInstallApk);
                        }
                    };

                    dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, listener);
                } else {
                    showInstallPrompt(file);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Confirms with the user, then opens the package installer with a FileProvider content URI and
     * read grant from API 24, or with a file URI before that.
     */
    private void showInstallPrompt(final File file) {
        MaterialDialog.SingleButtonCallback listener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Uri downloadedApk = FileProvider.getUriForFile(MainWeb.this, "net.belvano.s0.fileprovider", file);

                        // 설치 Intent 실행
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(downloadedApk, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }
        };

        dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_install), R.string.notice_positive, R.string.notice_negative, listener);
    }

    /**
     * Sends a push request built from the page's values and reports the result to sendPush_result
     * as an object with no, result and msg, each placed between single quotes.
     */
    public void callSendPush(final int nType, String gid, String strTitle, String strContent, String strUrl, int nBadge, String strSound, String strCategory, String strMemo) {
        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
        String app_number = getString(R.string.app_number);

        RequestBody app_no = RequestBody.create(MediaType.parse("multipart/form-data"), app_number);
        RequestBody nSendType = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(nType));
        RequestBody sGid = RequestBody.create(MediaType.parse("multipart/form-data"), gid);    // gid

        RequestBody sTitle = RequestBody.create(MediaType.parse("multipart/form-data"), strTitle);
        RequestBody sContent = RequestBody.create(MediaType.parse("multipart/form-data"), strContent);
        RequestBody sUrl = RequestBody.create(MediaType.parse("multipart/form-data"), strUrl);
        RequestBody nBadgeNum = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(nBadge));
        RequestBody sSound = RequestBody.create(MediaType.parse("multipart/form-data"), strSound);
        RequestBody sCategory = RequestBody.create(MediaType.parse("multipart/form-data"), strCategory);
        RequestBody sMemo = RequestBody.create(MediaType.parse("multipart/form-data"), strMemo);
        Call<ReceiveDataMessage> call = service.sendPush4ClientFromJS(app_no, nSendType, sGid, sTitle, sContent, sUrl, nBadgeNum, sSound, sCategory, sMemo);
        call.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage receiveData = response.body();
                if (receiveData != null) {
                    webView.loadUrl("javascript: if (typeof sendPush_result === 'function') sendPush_result( { 'no' : '" + String.valueOf(nType) + "' , 'result' : '" + receiveData.getResult() + "' , 'msg' : '" + receiveData.getMessage() + "' } );");
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    public void isPushYN(String strPush, String strDefault) {
        // Both strings are placed between single quotes in the call to the page's isPushYN.
        webView.loadUrl("javascript: if (typeof isPushYN === 'function') isPushYN( '" + strPush + "', '" + strDefault + "' );");
    }

    /**
     * After the random delay, collects install details on the main thread, then enqueues a check
     * with the server. A "complete" result with action "Y" shows a non-cancellable message whose
     * button closes the activity.
     */
    private void checkAppVersion() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Integer, Void, Void>() {
                    private String appId = "net.belvano.s0";
                    private String packageName = null;
                    private String certSubject = null;
                    private String installer = null;
                    private String installTime = null;

                    @Override
                    protected void onPreExecute()
                    {
                        // Runs on the main thread before doInBackground, so every field below is
                        // set by the time the request is built.
                        loadInstallInfo();
                    }

                    protected Void doInBackground(Integer... card)
                    {
                        return runCheck(card);
                    }

                    protected void onPostExecute(Void result)
                    {
                        finishCheck(result);
                    }

                    private void loadInstallInfo()
                    {
                        PackageManager pm = MainWeb.this.getPackageManager();

                        this.packageName = MainWeb.this.getPackageName();

                        try
                        {
                            this.installer = pm.getInstallerPackageName(this.packageName);
                            // The first install time is formatted as yyyyMMddHHmmss.
                            this.installTime = AppUtil.GetDateTime(pm.getPackageInfo(this.packageName, 0).firstInstallTime, "yyyyMMddHHmmss");

                            android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES);


                            android.content.pm.Signature[] signature = packageInfo.signatures;

                            ByteArrayInputStream certificate = new ByteArrayInputStream(signature[0].toByteArray());
                            try
                            {
                                X509Certificate x509Cert = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(certificate);
                                X500Principal principal = x509Cert.getSubjectX500Principal();

                                // The signing certificate's subject keeps only its CN, O and OU
                                // parts in their original order, so "CN=A, OU=B, O=C, L=D, C=E"
                                // becomes "CN=A, OU=B, O=C".
                                String[] keyValues = principal.getName(X500Principal.RFC1779).split(", ");

                                StringBuffer subject = new StringBuffer();
                                for (String keyValue : keyValues)
                                {
                                    if ((keyValue.startsWith("CN="))
                                            || (keyValue.startsWith("O="))
                                            || (keyValue.startsWith("OU=")))
                                    {
                                        if (subject.length() > 0) {
                                            subject.append(", ");
                                        }
                                        subject.append(keyValue.trim());
                                    }
                                }
                                this.certSubject = subject.toString();
                            }
                            catch (CertificateException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    protected Void runCheck(Integer... params)
                    {
                        // The request is built on the background thread, but enqueue runs the
                        // network call on Retrofit's own thread and returns at once, so
                        // doInBackground ends before any response arrives.
                        String deviceUuid = new DeviceId(MainWeb.this).getDeviceUuid().toString();
                        String appNumber = getString(R.string.app_number);
                        // 언어
                        String language = Locale.getDefault().getLanguage();
                        String site_url = AppUtil.getSiteUrl(MainWeb.this);

                        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
                        Call<checkAppData> call = service.checkApp(appNumber, deviceUuid,
                                this.appId,
                                this.packageName,
                                this.certSubject,
                                this.installer == null ? "" : this.installer,
                                this.installTime,
                                "1",
                                language,
                                site_url);
                        call.enqueue(new Callback<checkAppData>()
                        {
                            public void onResponse(Call<checkAppData> call, Response<checkAppData> response)
                            {
                                if (response.headers().get("Set-Cookie") != null &&
                                        !response.headers().get("Set-Cookie").isEmpty())
                                {
                                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                                }

                                if ((response != null) && (response.body() != null))
                                {
                                    checkAppData receiveData = (checkAppData)response.body();
                                    if ("complete".equals(receiveData.getResult()))
                                    {
                                        String TAG_ACTION = receiveData.getAction();
                                        if ((TAG_ACTION != null) && ("Y".equals(TAG_ACTION)))
                                        {
                                            String TAG_DATA = receiveData.getMessage();

                                            MaterialDialog.SingleButtonCallback listener = new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    finish();
                                                }
                                            };
                                            // The message cannot be dismissed without its button,
                                            // which finishes the activity.
                                            dialogHelper.alertMessage_notcancel(TAG_DATA, listener);
                                        }
                                    }
                                }
                            }

                            public void onFailure(Call<checkAppData> call, Throwable t)
                            {
                                AppUtil.PrintLogInfo(t.getMessage());
                            }
                        });
                        return null;
                    }

                    protected void finishCheck(Void result) {}
                }.execute(new Integer[0]);
            }
        };
        new Handler().postDelayed(runnable, delayTime);
    }

    /**
     * Posts product details with the app number and the given creator; only cookies are taken from
     * the response.
     */
    public void sendGoodsInfo(String name, String imgurl, String intro, String forceadmin) {
        ServiceAPI service = new RetrofitServiceFactory(MainWeb.this).createService(ServiceAPI.class);
        String strAppNo = getString(R.string.app_number);
        RequestBody app_no = RequestBody.create(MediaType.parse("multipart/form-data"), strAppNo);
        RequestBody creator = RequestBody.create(MediaType.parse("multipart/form-data"), forceadmin);
        RequestBody sName = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody sImgUrl = RequestBody.create(MediaType.parse("multipart/form-data"), imgurl);
        RequestBody sIntro = RequestBody.create(MediaType.parse("multipart/form-data"), intro);

        Call<ReceiveData> call = service.sendGoodsInfo(app_no, creator, sName, sIntro, sImgUrl);
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    /**
     * Registers the session callback before checkAndImplicitOpen, so a session reopened from
     * stored tokens can reach onSessionOpened; onDestroy removes the callback.
     */
    public void kakaotalkInit(){
        //SessionCallback 초기화
        kakaoCallback = new KakaoSessionCallback();
        //SessionCallback 등록
        Session.getCurrentSession().addCallback(kakaoCallback);
        //로그인 정보 확인
        Session.getCurrentSession().checkAndImplicitOpen();
    }

    /**
     * An existing refresh token goes straight to the page. Otherwise the login flow starts, and
     * its result returns through onActivityResult to the session callback.
     */
    public void kakaotalkLogin(){
        String refreshToken = Session.getCurrentSession().getRefreshToken();
        if(refreshToken==null || "".equals(refreshToken)){
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, MainWeb.this);
        }else{
            setRefreshTokenToWeb(refreshToken);
        }
    }

    public void setRefreshTokenToWeb(String refreshToken){
        // The token is placed between single quotes in a call to setRefreshTokenInWeb, guarded by
        // typeof.
        String data = "javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('" + refreshToken + "');";
        webView.loadUrl(data);
    }

    public void setFailLoginInApp(){
        String data = "javascript: if (typeof failLoginInApp === 'function') failLoginInApp();";
        webView.loadUrl(data);
    }

    /**
     * Reports the session outcome to the page. An opened session with a refresh token passes it to
     * setRefreshTokenInWeb, and one without a token counts as a failure.
     */
    public class KakaoSessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            //로그인에 성공한 상태
            String refreshToken = Session.getCurrentSession().getRefreshToken();
            if(refreshToken==null || "".equals(refreshToken)){
                setFailLoginInApp();
            }else{
                setRefreshTokenToWeb(refreshToken);
            }
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            //로그인에 실패한 상태
            if(exception!=null){
                // A failure with a null exception reports nothing to the page.
                setFailLoginInApp();
            }
        }
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    /**
     * Answers the pending chooser with no files and clears it. A callback must be pending, since
     * the field is dereferenced directly.
     */
    public void setFilePathCallbackNull(){
        this.filePathCallback.onReceiveValue(null);
        this.filePathCallback = null;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setCameraPhotoPath(String cameraPhotoPath) {
        this.cameraPhotoPath = cameraPhotoPath;
    }

    public String getCameraPhotoPath() {
        return cameraPhotoPath;
    }

    public void setVideoPhotoPath(String videoPhotoPath) {
        this.videoPhotoPath = videoPhotoPath;
    }

    public String getVideoPhotoPath() {
        return videoPhotoPath;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    /**
     * Logs a select_content event with the device UUID as item id, the page link as item name and
     * URL as content type.
     */
    public void writeFirebaseLog(String contentName) {
        String contentId = new DeviceId(MainWeb.this).getDeviceUuid().toString();

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "URL");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public MyWebView getMyWebView(int nLevel) {
        // Indexes by list position, not by tag, so positions shift after delMyWebView removes an
        // entry.
        return webViews.get(nLevel);
    }

    public void setMyWebView(MyWebView curWebView) {
        webViews.add(curWebView);
    }

    public int getCountMyWebView() {
        return webViews.size();
    }

    /**
     * Removes the views whose tag equals nLevel and focuses the last remaining view, which goBack
     * and goBackScript then find through getCurrentFocus.
     */
    public void delMyWebView(int nLevel) {
        if (this.webViews.size() > 0) {
            for (int i = 0; i < this.webViews.size(); i++) {
                if (Integer.valueOf(this.webViews.get(i).getTag().toString()) == nLevel)
                    this.webViews.remove(i);
            }

            this.webViews.get(this.webViews.size() - 1).requestFocus();
        }
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void closeFab() {
        if(fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void callConnection(boolean isConn) {
        String strResult = isConn ? "connected" : "notconnected";
        // resultConnection is called without a typeof guard, so the page must define it.
        webView.loadUrl("javascript: resultConnection('" + strResult + "')");
    }

    public void resultAttendance(String strPoint, String strClass, String strAdminName, String strResult) {
        // strPoint is inserted as is, so it must already be a valid script value such as 10; the
        // other three are quoted by JSONObject.quote.
        webView.loadUrl("javascript: if (typeof resultAttendance === 'function') resultAttendance(" + strPoint + ", " + JSONObject.quote(strClass) + ", " + JSONObject.quote(strAdminName) + ", " + JSONObject.quote(strResult) + ")");
    }

    //로그인 체크 (현재는 항상 로그인된 것으로 처리)
    public boolean checkLogin() {
        // goBack and goBackScript stop before navigating whenever this returns true.
        return false;
    }


}
