/*
 * Single-method callback that passes a click on to a listener.
 */
package com.quatenex.nuttywke.android.customview.main.widget.Event;

public interface EventClick {
    void eventClick();
}
