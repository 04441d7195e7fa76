package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nguyenhoanglam.imagepicker.model.Image;

import net.belvano.s0.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picture thumbnails; a selected picture is shown dimmed.
 */
public class ImagePickerAdapter
        extends com.nguyenhoanglam.imagepicker.ui.a.b<ImagePickerAdapter.ViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(Image image);
    }

    private final List<Image> images = new ArrayList<>();
    private final ArrayList<Image> selectedImages = new ArrayList<>();
    private final OnImageClickListener listener;

    public ImagePickerAdapter(Context context, b imageLoader, OnImageClickListener listener) {
        super(context, imageLoader);
        this.listener = listener;
    }

    public void setImages(List<Image> newImages) {
        images.clear();
        images.addAll(newImages);
        notifyDataSetChanged();
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    public boolean isSelected(Image image) {
        return indexOfSelected(image) >= 0;
    }

    public void setSelected(Image image, boolean selected) {
        int index = indexOfSelected(image);
        if (selected && index < 0) {
            selectedImages.add(image);
        } else if (!selected && index >= 0) {
            selectedImages.remove(index);
        }
        notifyItemChanged(images.indexOf(image));
    }

    private int indexOfSelected(Image image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getId() == image.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.imagepicker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Image image = images.get(position);
        getImageLoader().loadImage(image.getPath(), holder.image);
        holder.selected.setVisibility(isSelected(image) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        final View selected;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imagepicker_image);
            selected = itemView.findViewById(R.id.imagepicker_selected);
        }
    }
}
