package com.nguyenhoanglam.imagepicker.ui.a;

public class a<T extends c> {

  private T a;

  public void attachView(T view) {
    a = view;
  }

  public T getView() {
    return a;
  }

  public void detachView() {
    a = null;
  }

  /**
   * True only between attachView and detachView; check it before using getView from async work.
   */
  protected boolean a() {
    return a != null;
  }
}
