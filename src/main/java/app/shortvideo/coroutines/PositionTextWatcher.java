/*
 * Writes an EditText's text into the adapter's item list at a fixed position after each edit. Only
 * afterTextChanged does any work.
 */
package app.shortvideo.coroutines;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PositionTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int position;
    private final TextEditAdapter adapter;

    public PositionTextWatcher(EditText editText, int position, TextEditAdapter adapter) {
        this.editText = editText;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Object tag = editText.getTag();
        // The tag check stops a recycled EditText, now tagged with another row, from writing into
        // this watcher's old slot. A watcher for 2 on a field tagged 5 does nothing, and a missing
        // or non-Integer tag is skipped too.
        if (tag instanceof Integer && position == (Integer) tag) {
            adapter.getItems().set(position, editText.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 无需处理
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 无需处理
    }
}
