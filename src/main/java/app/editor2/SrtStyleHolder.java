package app.editor2;

import com.syvavan.clip.module.widget.SrtStyleNewPopup;

/**
 * Pairs a subtitle style popup with its ColorPanelAdapter.
 */
public final class SrtStyleHolder {
    public final SrtStyleNewPopup popup;

    public final ColorPanelAdapter listener;


    public SrtStyleHolder(SrtStyleNewPopup popup, ColorPanelAdapter listener) {
        this.popup = popup;
        this.listener = listener;
    }
}
