/*
 * A WebView that routes touches through an externally supplied GestureDetector while the GestureUI
 * setting enables gestures, and otherwise handles them as usual. setGestureDetector must be called
 * before any touch arrives in gesture mode.
 */
package net.belvano.app.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.belvano.s0.Util.AppUtil;

public class MyWebView extends WebView {
    private Context context;

    private GestureDetector gestureDetector;

    public MyWebView(Context context) {
        super(context);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The setting is read again on every touch, and "1", "2" or "Y" enable gestures. If the
        // detector consumes an event, the || short-circuits and the WebView's own handling never
        // sees it.
        if("1".equals(AppUtil.getMyData(context,"GestureUI")) || "2".equals(AppUtil.getMyData(context,"GestureUI")) || "Y".equals(AppUtil.getMyData(context,"GestureUI"))) {
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setGestureDetector (GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
