/*
 * Reads the "source" extra, turns it into a full address when it lacks "http", and has Glide load
 * it into the full-screen image view with the no_media drawable shown until it arrives; tapping
 * the close text finishes the activity.
 */
package net.belvano.s0.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

/**
 * Shows one image full screen. The extra "source" is an image address, absolute or relative to the
 * site; back or the close button closes the screen.
 */
public class ImageViewActivity extends AppCompatActivity {

    private String source;		// 이미지 주소

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title removal and full-screen flag are set before super.onCreate and setContentView,
        // because window features must be requested before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_view);

        Intent intent = getIntent();
        source = intent.getStringExtra("source");

        // 프로토콜이 없으면 사이트 URL 붙임.
        String imgUrl = source;
        // Any occurrence of "http", not only a prefix, counts as absolute, while "/img/a.png"
        // becomes the site URL followed by "/img/a.png"; without the extra, source is null and
        // indexOf throws.
        if (imgUrl.indexOf("http") < 0) {
            imgUrl = AppUtil.getSiteUrl(this) + source;
        }

        ImageView imgView = findViewById(R.id.ivImageView);
        Glide.with(ImageViewActivity.this)
                .load(imgUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.no_media)
                        .fitCenter())
                .into(imgView);

        TextView tvClose = findViewById(R.id.tvImageClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
