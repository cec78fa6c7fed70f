/*
 * Reads a whole file as UTF-8 text, returning null when the path does not exist or reading throws,
 * and closes the stream in the finally block in every case. It also holds a constant set to zero
 * and a precompiled pattern for splitting tagged lines.
 */
package R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public abstract class FileUtils {
    public static final int DEFAULT_VALUE;
    /**
     * Group 1 is the text inside <s>…</s> on one line and group 2 is the following line; leading
     * whitespace before each is skipped.
     */
    private static final Pattern LINE_DIVIDE_PATTERN = Pattern.compile(".*<s>\\s*(.*)\\s*</s>.*\\n\\s*(.*)\\s*");

    static {
        DEFAULT_VALUE = 0;
    }

    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bArr = new byte[fileInputStream.available()];
            fileInputStream.read(bArr);
            return new String(bArr, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
