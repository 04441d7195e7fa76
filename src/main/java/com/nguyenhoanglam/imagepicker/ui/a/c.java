package com.nguyenhoanglam.imagepicker.ui.a;

/**
 * A view that a presenter ({@link a}) attaches to.
 */
public interface c {
}
