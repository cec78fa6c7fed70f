/*
 * Small Android helpers: converting dp to pixels by screen density, hiding the soft keyboard for a
 * view's window, and building a lowercase hex MD5 digest of a UTF-8 string.
 */
package R

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.security.MessageDigest
import kotlin.math.roundToInt

object CommonUtils {
    fun dpToPx(context: Context, dp: Int): Int {
        // Rounds to the nearest pixel, so 3 dp at density 2.75 gives 8.25 and becomes 8 px.
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
    
    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    
    fun md5(content: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            var s = Integer.toHexString(b.toInt())
            // Bytes 0 to 15 give one hex digit, so 10 becomes "a" and then "0a".
            if (b < 16) {
                s = "0$s"
            }
            // Negative bytes sign-extend to eight digits, as in "ffffffab", and the last two
            // digits keep just "ab".
            sb.append(s.substring(s.length - 2))
        }
        return sb.toString()
    }
}
