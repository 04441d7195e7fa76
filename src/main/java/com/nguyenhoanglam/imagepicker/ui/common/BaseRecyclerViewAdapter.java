/*
 * Base for RecyclerView adapters that need the context they were built with, a LayoutInflater made
 * once from that context, and the given image loader. Subclasses read all three through the
 * getters. The fields are final, so none of them changes after construction.
 */
package com.nguyenhoanglam.imagepicker.ui.common;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImageLoader;

public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

  private final Context context;
  private final LayoutInflater inflater;
  private final ImageLoader imageLoader;

  public BaseRecyclerViewAdapter(Context context, ImageLoader imageLoader) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.imageLoader = imageLoader;
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  public Context getContext() {
    return context;
  }

  public LayoutInflater getInflater() {
    return inflater;
  }
}
