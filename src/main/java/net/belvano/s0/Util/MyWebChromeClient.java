/*
 * Handles the browser-chrome events of one web view layer: the progress bar and a one-time script
 * injection each time a load completes, popup windows opened as stacked child MyWebView layers,
 * upload choice by photo, video or file picker, full-screen video, JS alert and confirm dialogs,
 * and geolocation and media permission requests. Shared state lives on the host activity, reached
 * by casting context to MainWeb and Activity, so context must be a MainWeb activity.
 * onCreateWindow builds a child view and configures it in setWebView, which installs a new
 * instance of this class one level deeper and a download listener. onCloseWindow later detaches
 * that child. The file chooser stores the pending callback and a capture type on MainWeb, then
 * launches the chosen intent with request code 1.
 */
package net.belvano.s0.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.belvano.app.browser.JsBridge;
import net.belvano.app.browser.MainWeb;
import net.belvano.app.browser.MyWebView;
import net.belvano.app.browser.SwipeGestureListener;
import net.belvano.s0.R;

/**
 * Each instance serves one view: mainWebView is the view it was built for, and webView holds at
 * most one popup child that it opened. webViewLevel is the nesting depth passed in by whoever
 * created it.
 */
public class MyWebChromeClient extends WebChromeClient {

    private Context context;//上下文
    private MyWebView mainWebView;//web内容框架
    private MyWebView webView;//返回内部浏览器WebView
    private ProgressBar progressBar;//顶部滚动条
    /**
     * Keeps the script injection to one run per load that reaches 100; any progress report below
     * 100 clears it again.
     */
    private boolean jsInjected;
    private int webViewLevel;//弹出层 level
    /**
     * True from construction until progress passes 10; a report of exactly 10 sets it true again.
     */
    private boolean loadStarted;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // A callback still held from an earlier request is released before the new one is stored,
        // so only the latest request receives the result.
        if (((MainWeb)context).getFilePathCallback() != null) {
            ((MainWeb)context).setFilePathCallbackNull();
        }
        ((MainWeb)context).setFilePathCallback(filePathCallback);

        showFileChooserDialog();//文件选择对话框

        // Returning true tells WebView that the result will be delivered later through the stored
        // callback.
        return true;
    }

    /**
     * All three intents are rebuilt each time the dialog is shown; a null value marks an option
     * that could not be prepared, and the click handler then launches nothing for it.
     */
    private Intent videoCaptureIntent;
    private Intent photoCaptureIntent;
    private Intent fileChooserIntent;
    private void showFileChooserDialog(){

        //相机拍照
        photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An output file is prepared only when some activity can handle the capture; if file
        // creation throws, the intent is nulled so that option is skipped.
        if (photoCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createMediaFile(1);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
                // The FileProvider authority is the package name plus ".fileprovider". The content
                // URI replaces the File extra set just above, and the path prefixed with "file:"
                // is saved on MainWeb.
                Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", photoFile);
                ((MainWeb)context).setCameraPhotoPath("file:" + photoFile.getAbsolutePath());
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } catch (IOException ex) {
                Log.e(this.getClass().getName(), "Unable to create Image File", ex);
                photoCaptureIntent = null;
            }
        }

        //相机拍摄视频
        videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
            File videoFile = null;
            try {
                videoFile = createMediaFile(2);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFile);
                Uri videoURI = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", videoFile);
                ((MainWeb)context).setVideoPhotoPath("file:" + videoFile.getAbsolutePath());
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
            } catch (IOException ex) {
                Log.e(this.getClass().getName(), "Unable to create Image File", ex);
                videoCaptureIntent = null;
            }
        }

        //文件选择
        String fileType = ((MainWeb)context).getFileType();
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream, and
        // EXTRA_ALLOW_MULTIPLE lets the picker return several items.
        fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileChooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fileChooserIntent.setType(fileType);

        final List<String> title = new ArrayList<String>();//选择项目标题
        final List<Drawable> icons = new ArrayList<Drawable>();//选择项目图标

        if (!"video/*".equals(fileType)){
            title.add(context.getString(R.string.file_chooser_camera));//拍摄照片
            icons.add(context.getResources().getDrawable(R.drawable.ic_camera));
        }
        if (!"image/*".equals(fileType)){
            title.add(context.getString(R.string.file_chooser_video));//录制视频
            icons.add(context.getResources().getDrawable(R.drawable.ic_camcoder));
        }
        title.add(context.getString(R.string.file_chooser_file));//文件选择
        icons.add(context.getResources().getDrawable(R.drawable.ic_folder));

        // Rows bind title and icon by the same index; both lists are filled in lockstep, so their
        // sizes always match.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_chooser, title) {
            class ViewHolder {
                ImageView icon;
                TextView title;
            }
            ViewHolder holder;

            // A recycled convertView reuses the holder stored in its tag; otherwise list_chooser
            // is inflated and its two child views are cached in a new holder.
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.list_chooser, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.ivIcon);
                    holder.title = convertView.findViewById(R.id.tvTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(title.get(position));
                holder.icon.setImageDrawable(icons.get(position));
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.file_chooser_title));
        // The positive button acts as cancel and drops the stored callback. Because the dialog is
        // not cancelable, this button or a row is the only way to close it.
        builder.setPositiveButton(context.getString(R.string.notice_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //取消操作，清空filePathCallback
                ((MainWeb)context).setFilePathCallbackNull();
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // 照相或录像
                    if ("image/*".equals(fileType)) {
                        if (photoCaptureIntent != null) {
                            ((MainWeb)context).setCaptureType(0);
                            ((Activity)context).startActivityForResult(photoCaptureIntent, 1);
                        }
                    } else if ("video/*".equals(fileType)) {
                        if (videoCaptureIntent != null) {
                            ((MainWeb)context).setCaptureType(1);
                            ((Activity)context).startActivityForResult(videoCaptureIntent, 1);
                        }
                    } else {
                        if (photoCaptureIntent != null) {
                            ((MainWeb)context).setCaptureType(0);
                            ((Activity)context).startActivityForResult(photoCaptureIntent, 1);
                        }
                    }
                } else if (which == 1) { //视频或文件选择
                    if (!"image/*".equals(fileType) && !"video/*".equals(fileType)) {
                        if (videoCaptureIntent != null) {
                            ((MainWeb)context).setCaptureType(1);
                            ((Activity)context).startActivityForResult(videoCaptureIntent, 1);
                        }
                    } else {
                        if (fileChooserIntent != null) {
                            ((MainWeb)context).setCaptureType(2);
                            ((Activity)context).startActivityForResult(fileChooserIntent, 1);
                        }
                    }
                } else { //文件选择
                    if (fileChooserIntent != null) {
                        ((MainWeb)context).setCaptureType(2);
                        ((Activity)context).startActivityForResult(fileChooserIntent, 1);
                    }
                }
                // The dialog closes after any row, even when the chosen intent is null; in that
                // case nothing is launched and the callback stays stored on MainWeb.
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        // The window attributes are copied before show() and applied after it, giving a fixed size
        // from AppUtil.GetPx for 220 by 290.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlg.getWindow().getAttributes());
        lp.width = AppUtil.GetPx(context, 220);
        lp.height = AppUtil.GetPx(context, 290);

        dlg.setCancelable(false);
        dlg.show();
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Type 1 gives the prefix JPEG_ and the extension .jpg, and any other value gives VIDEO_ and
     * .mp4. createTempFile inserts a unique part, so repeated calls do not collide; the files sit
     * in the app cache directory and are not deleted here.
     */
    private File createMediaFile(int type) throws IOException {
        //Create a media file in the cache directory
        String filename = type==1 ? "JPEG_": "VIDEO_";
        String extName = type==1 ? ".jpg": ".mp4";
        File storageDir = context.getCacheDir();
        File mediaFile = File.createTempFile(filename, extName, storageDir);
        return mediaFile;
    }

    //构造函数
    public MyWebChromeClient(Context context, MyWebView webView, ProgressBar progressBar, int webViewLevel) {
        // webView starts null, so getSubWebView stays false until onCreateWindow opens a popup.
        this.context = context;
        this.mainWebView = webView;
        this.webView = null;
        this.progressBar = progressBar;
        this.jsInjected = false;
        this.webViewLevel = webViewLevel;
        this.loadStarted = true;
    }

    //是否显示子页面
    public boolean getSubWebView(){
        // True while a popup child opened by this client is attached; onCloseWindow clears it.
        return (this.webView!=null);
    }

    //获取主页面
    public MyWebView getMainWebView(){
        return this.mainWebView;
    }

    //获取当前页面
    public MyWebView getWebView(){
        return this.webView;
    }

    public int getWebViewLevel(){
        return this.webViewLevel;
    }

    //加载进度
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is updated on every report. Below 100, jsInjected is reset and the bar is shown
        // only when the stored HideProgressBar setting is "N". At 100 or more, the asset script is
        // injected into mainWebView once and the bar is hidden. Example: reports 10, 50, 100
        // inject once; a reload reporting 30 resets the flag, so the next 100 injects again.
        super.onProgressChanged(view, newProgress);
        if (newProgress==10) loadStarted = true;
        else if (newProgress>10) loadStarted = false;

        //设置滚动条数值
        progressBar.setProgress(newProgress);

        if (newProgress>=100) {
            if (!jsInjected){
                AppUtil.PrintLogInfo("loadjs");

                //注入JS
                String jsContent = loadJs();

                //在主WebView的当前页面中加载JS
                mainWebView.loadUrl("javascript:" + jsContent);
                // Runs as a second javascript: load after the asset script content; both target
                // mainWebView, not the view passed in.
                mainWebView.loadUrl("javascript:app_init()");//初始化变量
                jsInjected = true;
            }
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            jsInjected = false;
            if ("N".equals(AppUtil.getMyData(context, "HideProgressBar"))) {
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }
        }
        AppUtil.PrintLogInfo("progress="+newProgress);
    }

    //加载Icon
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // Only delegates to the base class; the icon is not used.
        super.onReceivedIcon(view, icon);

    }

    //加载标题
    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only delegates; the page title is not shown anywhere.
        super.onReceivedTitle(view, title);

    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        AppUtil.PrintLogInfo("onCreateWindow");

        // The child is one level deeper than this client, and that number becomes its tag so that
        // onCloseWindow can tell MainWeb which view to drop.
        int iNo = webViewLevel+1;

        //创建一个新内部浏览器WebView
        webView = new MyWebView(context);
        // onCloseWindow parses this tag back with Integer.valueOf, so it must stay an integer.
        webView.setTag(iNo);//标记第几个内部浏览器WebView
        AppUtil.PrintLogInfo("MyWebChromeClient onCreateWindow iNo:" + iNo);
        ((MainWeb)context).setMyWebView(webView);//保存内部浏览器WebView

        //webView的配置
        setWebView();

        // Margins scale with depth, 50 px per level; for example, level 2 gives 100 on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(50*iNo, 50*iNo, 50*iNo, 50*iNo);

        //在容器中添加子窗口webView
        FrameLayout layout = (FrameLayout)mainWebView.getParent();
        // The child is stacked on top of mainWebView in the same parent, which must be a
        // FrameLayout or the cast fails.
        layout.addView(webView);

        // MainWeb's animation setting picks a style from "1", "2" or "3"; any other value adds the
        // view with no animation.
        String aniModel = ((MainWeb)context).getAnimation();
        if("1".equals(aniModel)){
            animate1(webView, true);
        } else if("2".equals(aniModel)){
            animate2(webView, true);
        } else if("3".equals(aniModel)){
            animate3(webView, true);
        }

        //传递WebView
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
        // The popup page loads into the new view only after it is handed over through the
        // transport in resultMsg and the message is sent. Returning true confirms that the window
        // was created.
        resultMsg.sendToTarget();

        //让新WebView获得焦点
        webView.requestFocus();

        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        super.onCloseWindow(view);
        FrameLayout layout = (FrameLayout)view.getParent();
        // The view must be a child built by onCreateWindow, whose tag holds its level number.
        int iNo = Integer.valueOf(view.getTag().toString());

        AppUtil.PrintLogInfo("MyWebChromeClient onCloseWindow iNo:" + iNo);

        String aniModel = ((MainWeb)context).getAnimation();
        if("1".equals(aniModel)){
            animate1(view, false);
        } else if("2".equals(aniModel)){
            animate2(view, false);
        } else if("3".equals(aniModel)){
            animate3(view, false);
        }

        // A view that is already detached has a null parent, so nothing is removed and
        // this.webView is left as it is.
        if (layout!=null){
            //移除子窗口webView前，执行子窗口中定义的退出函数( removeSubWindow() )
            view.loadUrl("javascript: if (typeof removeSubWindow === 'function') removeSubWindow();");

            layout.removeView(view);
            ((MainWeb)context).delMyWebView(iNo);
            // Clearing the field makes getSubWebView false again.
            this.webView = null;
        }

        AppUtil.PrintLogInfo("onCloseWindow");
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Geolocation is granted only when MainWeb.isSiteUrl accepts the origin; retain is false,
        // so the decision is not remembered for later requests.
        callback.invoke(origin, ((MainWeb)context).isSiteUrl(origin), false);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // While the activity is finishing, false is returned so WebView uses its default handling.
        // Otherwise the dialog cannot be cancelled, so the result is always resolved by the
        // positive button.
        if (!((Activity)context).isFinishing()){
            new MaterialDialog.Builder(view.getContext())
                .title(R.string.notice_title)
                .content(message)
                .positiveText(R.string.notice_positive)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        result.confirm();
                    }
                })
                .show();

            return true;
        }
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        // Same guard as onJsAlert; here the result ends in either confirm or cancel, depending on
        // which button is pressed.
        if (!((Activity)context).isFinishing()){
            new MaterialDialog.Builder(view.getContext())
                    .title(R.string.notice_title)
                    .content(message)
                    .positiveText(R.string.notice_positive)
                    .negativeText(R.string.notice_negative)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            result.confirm();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            result.cancel();
                        }
                    })
                    .show();

            return true;
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }


    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //全屏播放配置
    private View customView;
    /**
     * A non-null customView marks full-screen video as active; customViewContainer and
     * customViewCallback are set and cleared together with it.
     */
    private CustomViewContainer customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalOrientation;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // A second show request while one is active is refused at once by reporting the new view
        // as hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The requested orientation is saved here so that onHideCustomView can restore it.
        originalOrientation = ((Activity)context).getRequestedOrientation();

        // The container goes on the window's decor view, so it covers the whole window above the
        // app's layout.
        FrameLayout decor = (FrameLayout)((Activity)context).getWindow().getDecorView();
        customViewContainer = new CustomViewContainer(context);
        customViewContainer.addView(view, FrameLayout.LayoutParams.MATCH_PARENT);
        decor.addView(customViewContainer, FrameLayout.LayoutParams.MATCH_PARENT);

        customView = view;
        customViewCallback = callback;

        ((Activity)context).setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        // A hide without an earlier show does nothing. Otherwise the callback is told after the
        // container is removed and the fields are cleared.
        if (customView == null) {
            return;
        }

        FrameLayout decor = (FrameLayout)((Activity)context).getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        ((Activity)context).setRequestedOrientation(originalOrientation);
    }

    /**
     * A black full-window holder for the video view.
     */
    static class CustomViewContainer extends FrameLayout {
        public CustomViewContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes every touch that the child does not handle, so views
            // underneath receive none.
            return true;
        }

    }

    public void setWebView(){

        // The child sends the default user agent followed by a fixed suffix.
        String defaultUserAgent = this.webView.getSettings().getUserAgentString();
        String userAgent = defaultUserAgent + " BELVANO-ANDROID";
        this.webView.getSettings().setUserAgentString(userAgent);

        CookieManager cookieManager = CookieManager.getInstance();// 管理多个cookie用以同步
        cookieManager.setAcceptCookie(true);
        // Before Lollipop a CookieSyncManager instance is created; from Lollipop on, third-party
        // cookies are enabled for this view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }else{
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            this.webView.setWebContentsDebuggingEnabled(AppUtil.isWebviewDebug());
        }

        this.webView.getSettings().setAppCacheEnabled(true); //启用应用缓存
        this.webView.getSettings().setAllowFileAccess(true); //启用文件访问
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //自动打开窗口
        this.webView.getSettings().setSupportMultipleWindows(true); //启用多窗口支持
        this.webView.getSettings().setDefaultTextEncodingName("utf-8"); //设置编码格式
        this.webView.getSettings().setJavaScriptEnabled(true); //设置支持Js脚本
        this.webView.getSettings().setDomStorageEnabled(true); //设置是否支持HTML本地存储
        this.webView.getSettings().setDatabaseEnabled(true); //设置是否支持HTML本地数据库
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON); //设置支持插件
        this.webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放
        this.webView.getSettings().setBuiltInZoomControls(true); //设置显示缩放摁钮
        this.webView.getSettings().setDisplayZoomControls(false); //不显示Android自带缩放控件
        this.webView.getSettings().setSupportZoom(true); //支持缩放
        this.webView.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
        this.webView.getSettings().setAllowContentAccess(true); //支持访问Content

        // The cache directory is created if it is missing and is used as the app cache path.
        File webviewCacheDir = context.getCacheDir();
        if (!webviewCacheDir.exists()) webviewCacheDir.mkdirs();
        this.webView.getSettings().setAppCachePath(webviewCacheDir.getPath());  //设置缓存路径

        this.webView.getSettings().setAppCacheEnabled(true); //开启缓存功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //小于5.0的不需要设置
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);

        // Page scripts in the child can call the bridge as the global object "android".
        JsBridge jsBridge = new JsBridge(context, this.webView);
        this.webView.addJavascriptInterface(jsBridge, "android");// JS交互方法注册

        ///////////////////////////////////////////////////////////////////////
        this.webView.setWebViewClient(new AppWebViewClient(context, progressBar));

        // The nested client shares context and progressBar and sits one level deeper, so popups
        // opened from this child stack further.
        this.webView.setWebChromeClient(new MyWebChromeClient(context, this.webView, progressBar, this.webViewLevel+1));

        // A swipe gesture detector is attached when the stored GestureUI setting is "1", "2" or
        // "Y".
        if("1".equals(AppUtil.getMyData(context, "GestureUI")) || "2".equals(AppUtil.getMyData(context, "GestureUI"))|| "Y".equals(AppUtil.getMyData(context, "GestureUI"))){
            SwipeGestureListener mGestureListener = new SwipeGestureListener(context);
            this.webView.setGestureDetector(new GestureDetector(context, mGestureListener));
        }

        //WebviewDownload
        setWebviewDownload();
    }

    public void setWebviewDownload(){
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                // The name starts as the URL's last path segment, or a guess when there is none.
                // If Content-Disposition contains "filename=" in any case, the text after it wins,
                // with quotes stripped and cut at the last ';' found past position 0. Example:
                // attachment; filename="a%20b.pdf" gives a%20b.pdf, which decodes to "a b.pdf".
                String filename = uri.getLastPathSegment()!=null ? uri.getLastPathSegment() : URLUtil.guessFileName(url, null, mimetype);
                int iStart = contentDisposition.toLowerCase().lastIndexOf("filename=");
                if (iStart>=0){
                    filename = contentDisposition.substring(iStart + "filename=".length()).replace("\"", "");
                    iStart = filename.lastIndexOf(";");
                    if (iStart>0){
                        filename = filename.substring(0, iStart);
                    }
                }
                if (filename!=null && !"".equals(filename)){
                    try{
                        // If decoding fails, the stack trace is printed and the undecoded name is
                        // kept.
                        filename = URLDecoder.decode(filename, "UTF-8");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                String extension = filename.substring(filename.lastIndexOf(".")+1,filename.length()).toLowerCase();
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The WebView's cookies for the URL and the page's user agent are copied onto the
                // request, so the server sees the same session.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(filename);
                request.setDescription(url);
                request.setMimeType(mimetype);
                // The file is saved under the resolved name in public Downloads, with a
                // notification shown while it runs and after it completes.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Creates the Downloads folder if it is missing, before the request is queued.
                folder.mkdirs();
                dm.enqueue(request);
            }
        });
    }

    //chooseFile
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        ((MainWeb)context).setUploadMessage(filePathCallback);
        // The single-callback form skips the dialog and opens the plain picker directly, using
        // MainWeb's file type and request code 1.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(((MainWeb)context).getFileType());
        ((Activity)context).startActivityForResult(i, 1);
    }

    /**
     * acceptType is not used; the type still comes from MainWeb through the dialog path.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        openFileChooser(filePathCallback, acceptType, "");
    }

    public void openFileChooser(final ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        ((MainWeb)context).setUploadMessage(filePathCallback);

        //文件选择对话框
        showFileChooserDialog();
    }

    //加载Js文件
    public String loadJs(){
        // The script text is read from the app's assets through AppUtil.
        return AppUtil.readAsset(context,"js/callapp_min.js");
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every requested resource is granted only to origins that MainWeb.isSiteUrl accepts, and
        // the rest are denied; below Lollipop the request is left unanswered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (((MainWeb)context).isSiteUrl(request.getOrigin().toString())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    //动画1，从右侧推入内部浏览器WebView
    public void animate1(View view, boolean showOrHide){
        // Attaches an XML animation to the view: slide in from the right on show, out to the right
        // on hide.
        if(showOrHide){
            view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_in_right));
        }else{
            view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_out_right));
        }
    }

    //动画2，从下侧推入内部浏览器WebView
    public void animate2(View view, boolean showOrHide){
        // Same pattern as animate1, using the bottom-up and bottom-down animations.
        if(showOrHide){
           view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_up));
        }else{
            view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_down));
        }
    }

    //动画3，从中间隐现
    public void animate3(View view, boolean showOrHide){
        // Hide fades and shrinks the view to 0 over 500 ms, then resets alpha and scale to 1 so
        // the view is normal if it is reused. Show starts from 0 and grows to full size over 500
        // ms.
        final float near=0.0f;
        final float far=1.0f;
        if(!showOrHide){
            view.animate().alpha(near)
                    .scaleX(near)
                    .scaleY(near)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setAlpha(far);
                            view.setScaleX(far);
                            view.setScaleY(far);
                        }
                    }).start();
        }else{
            view.setAlpha(near);
            view.setScaleX(near);
            view.setScaleY(near);
            view.animate().alpha(far)
                    .scaleX(far)
                    .scaleY(far)
                    .setDuration(500)
                    .start();
        }
    }
}
