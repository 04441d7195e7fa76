/*
 * Exposes methods that JavaScript in the app's WebView can call, and turns each call into a native
 * action. The actions open activities and intents, save preferences, forward to the hosting
 * MainWeb screen, and answer the page by loading javascript: URLs on the stored web view. Nearly
 * every method queues its work on one Handler, because WebView calls these methods on its own
 * background thread rather than the thread that built the bridge. Many methods cast the context to
 * MainWeb, so the bridge must be built with that activity.
 */
package net.belvano.app.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.message.TtsService;
import net.belvano.s0.tool.ImageViewActivity;

import org.json.JSONObject;

public class JsBridge {
    private Context context;
    private DialogHelper alertHelper;
    private MyWebView webView;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * bridge; construct it on the UI thread so that view and activity calls made by posted tasks
     * run there.
     */
    private final Handler handler = new Handler();

    /**
     * The context must be the MainWeb activity for the casts below to succeed; mWebView is the
     * view that receives every javascript: reply.
     */
    public JsBridge(Context context, MyWebView mWebView) {
        this.context = context;
        this.webView = mWebView;
        this.alertHelper = new DialogHelper(context);
    }

    @JavascriptInterface
    public void viewImage(final String url) {
        handler.post(new Runnable() {
            public void run() {
                // A null or empty URL does nothing; otherwise the viewer gets the URL under
                // "source" and "Web" under "from".
                if(url!=null&&!"".equals(url)) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("source", url);
                    intent.putExtra("from","Web");
                    context.startActivity(intent);
                }
            }
        });
    }

    @JavascriptInterface
    public void getVersionCode() {
        handler.post(new Runnable() {
            public void run() {
                // This reply has no typeof guard, so it assumes the page defines setVersionCode;
                // the code goes in as a bare numeric literal.
                webView.loadUrl("javascript:setVersionCode("+((MainWeb)context).getVersionCode()+")");
            }
        });
    }

    @JavascriptInterface
    public void getVersionName() {
        handler.post(new Runnable() {
            public void run() {
                // The name is wrapped in single quotes so that the page receives it as a JS
                // string.
                webView.loadUrl("javascript:setVersionName('"+((MainWeb)context).getVersionName()+"')");
            }
        });
    }


    @JavascriptInterface
    public void loginComplete(final String ID) {
        handler.post(new Runnable() {
            public void run() {
                // The returned count is not used here, unlike in loginCompleteAll.
                AppUtil.loginCount(context);
                String lastID = AppUtil.GetSharedPreferences(context,"LastLoginID");
                // The device is linked to the account only when the ID differs from the stored
                // last login ID, so a repeat login by the same user skips the call.
                if(!lastID.equals(ID)) {
                    AppUtil.connectDeviceToId(context,ID,"Y");
                }
            }
        });
    }

    @JavascriptInterface
    public void loginComplete4deeplink(final String ID,final String URL,final String deeplinkID) {
        handler.post(new Runnable() {
            public void run() {
                AppUtil.loginCount(context);
                String lastID = AppUtil.GetSharedPreferences(context,"LastLoginID");
                if(!lastID.equals(ID)) {
                    AppUtil.connectDeviceToId(context,ID,"Y");
                }
                String isDynamicLink = AppUtil.GetSharedPreferences(context,"isDynamicLink");
                // Only a flag of exactly "Y" triggers the deep-link hand-off; any other value,
                // including null, skips it.
                if("Y".equals(isDynamicLink)) {
                    // JSONObject.quote escapes each value into a double-quoted JS string, so
                    // quotes or backslashes in the IDs cannot break the script; the typeof guard
                    // lets pages without update4deeplink ignore the call.
                    webView.loadUrl("javascript: if (typeof update4deeplink === 'function') update4deeplink("+JSONObject.quote(ID)+", "+JSONObject.quote(URL)+", "+JSONObject.quote(deeplinkID)+");");
                    // The flag is cleared at once so that a later login does not repeat the
                    // hand-off.
                    AppUtil.SetSharedPreferences(context,"isDynamicLink","N");

                    Handler mHandler = new Handler ();
                    // The server-side update runs 2000 ms later through a new Handler on this same
                    // thread, after the page callback has already been queued.
                    mHandler.postDelayed (new Runnable () {
                        @Override
                        public void run () {
                            AppUtil.updateDynamicLink(context, ID,URL,deeplinkID);
                        }
                    }, 2000);
                }
            }
        });
    }

    @JavascriptInterface
    public void loginCompleteAll(final String loginID,final String jsCallName,final String updateDBName, final String updateDBURL, final String passWord) {
        handler.post(new Runnable() {
            public void run() {
                // Here the returned count decides the first-login branch below.
                int loginCount = AppUtil.loginCount(context);
                String lastID = AppUtil.GetSharedPreferences(context,"LastLoginID");
                if(!lastID.equals(loginID)) {
                    AppUtil.connectDeviceToId(context,loginID,"Y");
                }
                String isDynamicLink = AppUtil.GetSharedPreferences(context,"isDynamicLink");
                if("Y".equals(isDynamicLink)) {
                    // This calls the same page callback as loginComplete4deeplink, but the second
                    // and third arguments are jsCallName and updateDBName; the same pair goes to
                    // updateDynamicLink below.
                    webView.loadUrl("javascript: if (typeof update4deeplink === 'function') update4deeplink("+JSONObject.quote(loginID)+", "+JSONObject.quote(jsCallName)+", "+JSONObject.quote(updateDBName)+");");
                    AppUtil.SetSharedPreferences(context,"isDynamicLink","N");

                    Handler mHandler = new Handler ();
                    mHandler.postDelayed (new Runnable () {
                        @Override
                        public void run () {
                            AppUtil.updateDynamicLink(context, loginID,jsCallName,updateDBName);
                        }
                    }, 2000);
                } else {
                    // This branch runs only when no dynamic link is pending. A count of exactly 1
                    // sends updateFirstLogin 2000 ms later; a count of 2 or more sends nothing. A
                    // pending deep link therefore takes precedence over the first-login update.
                    if(loginCount==1) {
                        Handler mHandler = new Handler ();
                        mHandler.postDelayed (new Runnable () {
                            @Override
                            public void run () {
                                AppUtil.updateFirstLogin(context, loginID,updateDBURL, passWord);
                            }
                        }, 2000);

                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void goTel(final String number) {
        handler.post(new Runnable() {
            public void run() {
                // ACTION_DIAL only opens the dialer with the number filled in. For example, "1234"
                // becomes tel:1234, and the user must still press call.
                String tel = "tel:" + number;
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
            }
        });
    }

    @JavascriptInterface
    public void goSms(final String smsBody) {
        handler.post(new Runnable() {
            public void run() {
                Intent sendIntent;
                try {
                    // Opens a messaging app with an empty recipient and the page's text prefilled,
                    // chosen through the MMS/SMS MIME type rather than a URI.
                    sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", "");
                    sendIntent.putExtra("sms_body", smsBody);
                    sendIntent.setType("vnd.android-dir/mms-sms");

                    context.startActivity(sendIntent);
                } catch(ActivityNotFoundException e) {
                    alertHelper.alertMessage(R.string.notice_title, "문자발송앱이 없습니다.");
                }
            }
        });
    }

    @JavascriptInterface
    public void goExternalLink(final String url) {
        handler.post(new Runnable() {
            public void run() {
                String targetUrl = url;
                // Any URL starting with "http" (http and https alike) opens as given. Anything
                // else is treated as site-relative, so "/event/1" becomes the site URL followed by
                // "/event/1".
                if (!targetUrl.startsWith("http")) {    // 프로토콜이 없으면 사이트 URL 붙임.
                    targetUrl = AppUtil.getSiteUrl(context) + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void finishApp() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).AppFinish();
            }
        });
    }

    @JavascriptInterface
    public void setPush(final String szPush) {
        handler.post(new Runnable() {
            public void run() {
                AppUtil.savePush(context, szPush);
            }
        });
    }

    @JavascriptInterface
    public void getPush() {
        handler.post(new Runnable() {
            public void run() {
                AppUtil.getPush(context);
            }
        });
    }

    @JavascriptInterface
    public void setPushAlert() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).appSetting();
            }
        });
    }

    @JavascriptInterface
    public void goMarket() {
        handler.post(new Runnable() {
            public void run() {
                // The market: scheme opens the store listing for the running package.
                String marketURL = "market://details?id="+context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void setZoomWindow(final String zoomYn) {
        handler.post(new Runnable() {
            public void run() {
                // Only "Y" turns zoom support on; any other value, null included, turns it off.
                if("Y".equals(zoomYn)) {
                    webView.getSettings().setSupportZoom(true);         // 줌 사용
                } else {
                    webView.getSettings().setSupportZoom(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeFab() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).closeFab();
            }
        });
    }

    @JavascriptInterface
    public void getLastLoginID4Web() {
        handler.post(new Runnable() {
            public void run() {
                String lastID = AppUtil.GetSharedPreferences(context,"LastLoginID");
                // Sends the stored ID back through the page's getLastLoginID function, only if the
                // page defines one, quoted and escaped as a JS string.
                webView.loadUrl("javascript: if (typeof getLastLoginID === 'function') getLastLoginID("+JSONObject.quote(lastID)+");");
            }
        });
    }


    @JavascriptInterface
    public void setFileType(final String fileType) {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).setFileType(fileType);
            }
        });
    }

    @JavascriptInterface
    public void setAnimation(final String animation) {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).setAnimation(animation);
            }
        });
    }

    @JavascriptInterface
    public void downloadApk(final String downloadURL) {
        handler.post(new Runnable() {
            public void run() {
                // The toast appears before the download is handed to MainWeb.
                AppUtil.showToast(context, context.getString(R.string.message_start_download));
                ((MainWeb)context).DownloadApk(downloadURL);
            }
        });
    }

    @JavascriptInterface
    public void scanBarcode() {
        handler.post(new Runnable() {
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void appSetting() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).appSettingGo();
            }
        });
    }

    @JavascriptInterface
    public void kakaotalkLogin() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).kakaotalkLogin();
            }
        });
    }

    /**
     * This method uses no handler, so MainWeb's file saving runs directly on the thread WebView
     * uses to call the bridge.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        ((MainWeb)context).createAndSaveFileFromBase64Url(base64Data);
    }

    @JavascriptInterface
    public void consoleLog(String message) {
        // This method also skips the handler; the page's message is shown to the user as a toast
        // rather than written to a log.
        AppUtil.showToast(this.context, message);
    }

    @JavascriptInterface
    public void sendGoodsInfo(final String goodsId, final String goodsName,final String goodsPrice,final String goodsImage) {
        handler.post(new Runnable() {
            public void run() {
                // Only an empty image string stops the forward; a null image still goes through,
                // because the check compares against the empty literal.
                if(!"".equals(goodsImage)) {
                    ((MainWeb)context).sendGoodsInfo(goodsId, goodsName,goodsPrice,goodsImage);
                }
            }
        });
    }

    @JavascriptInterface
    public void goHome() {
        handler.post(new Runnable() {
            public void run() {
                ((MainWeb)context).goHome();
            }
        });
    }

    @JavascriptInterface
    public void checkConnection() {
        handler.post(new Runnable() {
            public void run() {
                // The online check runs in the first posted task, and its result is delivered in a
                // second task queued behind whatever is already waiting on the handler.
                final boolean connectionYN = AppUtil.isOnline(context);

                handler.post(new Runnable() {
                    public void run() {
                        ((MainWeb)context).callConnection(connectionYN);
                    }
                });

            }
        });
    }

    @JavascriptInterface
    public void appLoginYN(final String loginYN) {
        handler.post(new Runnable() {
            public void run() {
                // The value is stored as sent, so any string from the page, not only Y or N,
                // becomes isLoginYN.
                AppUtil.SetSharedPreferences(context, "isLoginYN", loginYN);
            }
        });
    }

    @JavascriptInterface
    public void ttsOnOff(final String ttsOnOff) {
        handler.post(new Runnable() {
            public void run() {
                // Only "Y" enables speech. Any other value stores N and also broadcasts the stop
                // action, so that speech in progress can be halted by whatever receives it.
                if("Y".equals(ttsOnOff)) {
                    AppUtil.SetSharedPreferences(context, "TTSYn", "Y");
                } else {
                    AppUtil.SetSharedPreferences(context, "TTSYn", "N");
                    Intent ttsService = new Intent("net.belvano.s0.stop_tts");
                    context.sendBroadcast(ttsService);
                }
            }
        });
    }

    @JavascriptInterface
    public void ttsPlay(final String ttsMessage) {
        handler.post(new Runnable() {
            public void run() {
                Intent ttsIntent = new Intent(context, TtsService.class);
                // The title is always empty; the service gets only the page's message text.
                ttsIntent.putExtra("title" ,  "" );
                ttsIntent.putExtra("message" ,  ttsMessage );			//받은 메세지 전송
                context.startService (ttsIntent);
            }
        });
    }



}
