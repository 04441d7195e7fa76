// Stand-in for the image picker library's com.nguyenhoanglam.imagepicker.ui.common.MvpView (outside
// library that no registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.common;

/**
 * A view that a presenter ({@link BasePresenter}) attaches to.
 */
public interface MvpView {
}
