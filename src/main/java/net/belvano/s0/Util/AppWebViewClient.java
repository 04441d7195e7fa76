/*
 * Shows the progress bar as each page starts loading, unless the HideProgressBar setting is "Y",
 * and hides it when loading finishes; when the hosting context is MainWeb it then passes the
 * finished page's address and title on.
 */
package net.belvano.s0.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.belvano.app.browser.MainWeb;

/**
 * WebViewClient of the main web view and of every popup window.
 */
public class AppWebViewClient extends WebViewClient {
    private Context context;
    private ProgressBar progressBar;

    public AppWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Read at every page start, so the setting applies to each load; a missing setting gives
        // "" and the bar shows.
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
