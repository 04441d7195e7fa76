package net.belvano.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image and display helpers shared by the notice screens.
 */
public class ImageLoader {

    /**
     * Shows a web image (an address starting with "http") or a local file, cropped to a circle.
     */
    public static void displayImageRound(Context ctx, ImageView img, String path) {
        Object source;
        if (path != null && !path.startsWith("http")) {
            source = new File(path);
        } else {
            source = path;
        }
        Glide.with(ctx)
                .load(source)
                .apply(new RequestOptions().circleCrop())
                .into(img);
    }

    /**
     * 채팅 시간 표시 형식 (MM/dd HH:mm)
     */
    public static String getFormattedTimeEvent(long time) {
        SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd HH:mm");
        return newFormat.format(new Date(time));
    }

    /**
     * 상태바 색상 설정
     */
    public static void setSystemBarColorInt(Activity act, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
}
