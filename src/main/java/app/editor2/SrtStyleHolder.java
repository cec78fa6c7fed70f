/*
 * Pairs an SrtStyleNewPopup with a ColorPanelAdapter in final fields set at construction.
 */
package app.editor2;

import com.syvavan.clip.module.widget.SrtStyleNewPopup;

public final class SrtStyleHolder {
    public final SrtStyleNewPopup popup;

    public final ColorPanelAdapter adapter;


    public SrtStyleHolder(SrtStyleNewPopup popup, ColorPanelAdapter adapter) {
        this.popup = popup;
        this.adapter = adapter;
    }
}
