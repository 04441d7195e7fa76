package net.belvano.s0.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;

import net.belvano.app.browser.MainWeb;

/**
 * WebViewClient of the main web view and of every popup window. http(s) pages stay in the
 * view; tel:, mailto:, sms:, market: and intent: addresses go to the system.
 */
public class AppWebViewClient extends WebViewClient {
    private Context context;
    private ProgressBar progressBar;

    public AppWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        try {
            if (url.startsWith("tel:")) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            } else if (url.startsWith("market:")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (url.startsWith("intent:")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                String packageName = intent.getPackage();
                // 앱이 설치되어 있지 않으면 마켓의 앱 페이지로 이동
                if (packageName != null && context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } else {
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (URISyntaxException | ActivityNotFoundException e) {
            AppUtil.PrintLogInfo("shouldOverrideUrlLoading error:" + e.getMessage());
            return true;
        }

        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!"Y".equals(AppUtil.getMyData(context, "HideProgressBar"))) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);

        // 주소가 먼저: savePageInfo 는 첫 번째 값을 pageInfo[1] (북마크 주소)에 저장함
        if (context instanceof MainWeb) {
            ((MainWeb) context).savePageInfo(url, view.getTitle());
        }
    }
}
