// Stand-in for the image picker library's com.nguyenhoanglam.imagepicker.ui.a.c (outside library
// that no registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.a;

/**
 * A view that a presenter ({@link a}) attaches to.
 */
public interface c {
}
