/*
 * Handles the border-width seek bar. Each progress change, whether from the user or from code,
 * shows and stores the width. It then builds a FontStyle from the popup's current fields and sends
 * it to the popup's style callback.
 */
package app.editor2;

import android.widget.SeekBar;
import android.widget.TextView;

import com.syvavan.clip.module.bean.FontStyle;
import com.syvavan.clip.module.widget.SrtStyleNewPopup;

public final class SrtStyleSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView valueView;

    public final SrtStyleNewPopup popup;

    public SrtStyleSeekListener(TextView textView, SrtStyleNewPopup srtStyleNewPopup) {
        this.valueView = textView;
        this.popup = srtStyleNewPopup;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress starts at zero and width starts at 1, so progress 0 shows and sets width 1.
        valueView.setText(String.valueOf(i + 1));
        popup.setBorderWidth(i + 1);
        // The callback is used without a null check, so it must be set before the bar moves.
        OnFontStyleListener listener = popup.getSrtStyleCallback();
        // setBorderWidth runs first so that getBorderWidth here reads the new value.
        FontStyle style = new FontStyle(
                popup.getFontColor(), popup.getBorderColor(), popup.getBackgroundColor(), popup.getShadowColor(), popup.getShadowOffset(), popup.getStyleIndex(), popup.getBorderWidth()
        );
        listener.onFontStyleChanged(style);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
