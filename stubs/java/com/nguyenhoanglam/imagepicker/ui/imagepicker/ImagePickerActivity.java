// Stand-in for the image picker library's
// com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity (outside library that no
// registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.common.MvpView;

import net.belvano.s0.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's one screen: a grid of the device's pictures. A tap returns that picture at once;
 * the done button returns none. The chosen pictures go back under "ImagePickerImages" with
 * RESULT_OK.
 */
public class ImagePickerActivity extends AppCompatActivity
        implements MvpView, ImagePickerAdapter.OnImageClickListener {

    public static final String EXTRA_IMAGES = "ImagePickerImages";

    private static final int GRID_COLUMNS = 3;

    private Bundle config;
    private ImagePickerPresenter presenter;
    private ImagePickerAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen brings its own toolbar, so the theme's action bar is dropped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        config = getIntent().getBundleExtra(ImagePicker.EXTRA_CONFIG);
        if (config.getBoolean(ImagePicker.KEEP_SCREEN_ON)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.imagepicker_activity);

        int textColor = color(ImagePicker.TOOLBAR_TEXT_COLOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color(ImagePicker.STATUS_BAR_COLOR));
        findViewById(R.id.imagepicker_root).setBackgroundColor(color(ImagePicker.BACKGROUND_COLOR));

        Toolbar toolbar = findViewById(R.id.imagepicker_toolbar);
        toolbar.setBackgroundColor(color(ImagePicker.TOOLBAR_COLOR));
        toolbar.setTitle(config.getString(ImagePicker.IMAGE_TITLE));
        toolbar.setTitleTextColor(textColor);
        Drawable backIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back).mutate());
        DrawableCompat.setTint(backIcon, color(ImagePicker.TOOLBAR_ICON_COLOR));
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView doneButton = findViewById(R.id.imagepicker_done);
        doneButton.setText(config.getString(ImagePicker.DONE_TITLE));
        doneButton.setTextColor(textColor);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnImages(new ArrayList<Image>());
            }
        });
        doneButton.setVisibility(config.getBoolean(ImagePicker.ALWAYS_SHOW_DONE_BUTTON)
                ? View.VISIBLE : View.GONE);

        progressBar = findViewById(R.id.imagepicker_progress);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color(ImagePicker.PROGRESS_BAR_COLOR)));

        adapter = new ImagePickerAdapter(this, new ImageLoader(), this);
        RecyclerView recyclerView = findViewById(R.id.imagepicker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_COLUMNS));
        recyclerView.setAdapter(adapter);

        presenter = new ImagePickerPresenter();
        presenter.attachView(this);
        presenter.loadImages(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    public void showImages(List<Image> images) {
        progressBar.setVisibility(View.GONE);
        adapter.setImages(images);
    }

    public void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.imagepicker_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * A tap returns at once even in multiple mode, where the library's picker toggles the
     * picture's selection instead.
     */
    @Override
    public void onImageClick(Image image) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(image);
        returnImages(images);
    }

    private void returnImages(ArrayList<Image> images) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images));
        setResult(RESULT_OK, data);
        finish();
    }

    private int color(String key) {
        return Color.parseColor(config.getString(key));
    }
}
