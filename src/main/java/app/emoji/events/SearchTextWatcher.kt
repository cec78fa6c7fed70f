/*
 * Watches the search input and resets the fragment's search icon to its normal image whenever the
 * typed text differs from the stored keyword. The other two callbacks do nothing.
 */
package app.emoji.events

import android.text.Editable
import android.text.TextWatcher
import com.syvavan.clip.module.R

class SearchTextWatcher(private val searchFragment: StickerSearchFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // On a null sequence, Kotlin's toString gives the text "null", which is then compared like
        // any other text.
        if (searchFragment.keyword != s.toString()) {
            searchFragment.binding!!.ivSearch.setImageResource(R.mipmap.ic_search_n)
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
