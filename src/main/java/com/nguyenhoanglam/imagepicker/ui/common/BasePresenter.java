/*
 * Keeps the presenter's view from attachView until detachView; outside that span getView returns
 * null and isViewAttached returns false.
 */
package com.nguyenhoanglam.imagepicker.ui.common;

public class BasePresenter<T extends MvpView> {

  private T view;

  public void attachView(T view) {
    this.view = view;
  }

  public T getView() {
    return view;
  }

  public void detachView() {
    view = null;
  }

  protected boolean isViewAttached() {
    return view != null;
  }
}
