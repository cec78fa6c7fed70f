/*
 * Holds one FilterPopup reference in a final field.
 */
package app.editor2;

import com.syvavan.clip.module.widget.FilterPopup;

public final class FilterPopupHolder {

    public final FilterPopup popup;

    public FilterPopupHolder(FilterPopup filterPopup) {
        this.popup = filterPopup;
    }
}
