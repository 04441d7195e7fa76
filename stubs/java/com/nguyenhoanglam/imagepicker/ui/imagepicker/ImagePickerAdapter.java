// Stand-in for the image picker library's
// com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerAdapter (outside library that no
// registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.common.BaseRecyclerViewAdapter;

import net.belvano.s0.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picture thumbnails; a tap hands the picture to the listener.
 */
public class ImagePickerAdapter extends BaseRecyclerViewAdapter<ImagePickerAdapter.ViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(Image image);
    }

    private final List<Image> images = new ArrayList<>();
    private final OnImageClickListener listener;

    public ImagePickerAdapter(Context context, ImageLoader imageLoader, OnImageClickListener listener) {
        super(context, imageLoader);
        this.listener = listener;
    }

    public void setImages(List<Image> newImages) {
        images.clear();
        images.addAll(newImages);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.imagepicker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Image image = images.get(position);
        getImageLoader().loadImage(image.getPath(), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No selection is kept or marked on the cell, unlike the library's adapter, which
                // tracks the selected pictures.
                listener.onImageClick(image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imagepicker_image);
        }
    }
}
