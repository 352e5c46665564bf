/*
 * Contract for a hint popup: show it, hide it, query state.
 */
package com.dorvevik.uploader.ui.pane;

public interface ToolTip {

    boolean isShown();

    boolean isShowing();

    void show();

    void hide();
}
