/*
 * Formats a float with exactly two decimals, using the pattern "0.00" and FLOOR rounding, so 2.349
 * gives "2.34" and 3 gives "3.00".
 */
package app.editor2;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public abstract class DecimalFormatUtil {
    public static String formatFloor(float value) {
        // Parsing the float's string form gives a double that matches the printed value, with no
        // widening noise.
        String totalStr = String.valueOf(value);
        double v = Double.parseDouble(totalStr);
        StringBuilder sb = new StringBuilder("0.");
        for (int i = 0; i < 2; i++) {
            sb.append("0");
        }
        DecimalFormat mDecimalFormat = new DecimalFormat(sb.toString());
        mDecimalFormat.setMaximumFractionDigits(2);
        mDecimalFormat.setGroupingSize(0);
        mDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
        String format = mDecimalFormat.format(v);
        return format;
    }
}
