package com.nguyenhoanglam.imagepicker.ui.a;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter that gives subclasses a shared inflater and image loader. The inflater is built
 * once from the context passed to the constructor.
 */
public abstract class b<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

  private final Context a_5;
  private final LayoutInflater b_4;
  private final com.nguyenhoanglam.imagepicker.ui.imagepicker.b c_3;

  public b(Context context, com.nguyenhoanglam.imagepicker.ui.imagepicker.b imageLoader) {
    this.a_5 = context;
    this.b_4 = LayoutInflater.from(context);
    this.c_3 = imageLoader;
  }

  public com.nguyenhoanglam.imagepicker.ui.imagepicker.b getImageLoader() {
    return c_3;
  }

  public Context getContext() {
    return a_5;
  }

  public LayoutInflater getInflater() {
    return b_4;
  }
}
