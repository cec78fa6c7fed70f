/*
 * Reads one Java-serialized object stored as a Base64 string under the key "paramter" in the app's
 * default SharedPreferences. A missing or empty value returns null, and any failure while decoding
 * or deserializing prints the stack trace and also returns null; AppConfig.getInstance casts the
 * result and builds a fresh config when it gets null.
 */
package R;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public abstract class SerializedPrefs {
    public static Object readSerializedPrefs(Application application) {
        Object object;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        try {
            String value = sharedPreferences.getString("paramter", "");
            if (value != null && !value.equals("")) {
                byte[] redBytes = Base64.decode(value.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(redBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                object = ois.readObject();
                bais.close();
                ois.close();
            } else {
                object = null;
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
