/*
 * Checks that MmkvStore reads a value that MMKV wrote, after MMKV has been reinitialised, and that
 * a key never written reads as null.
 */
package app.subtitle

import android.content.ContextWrapper
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MmkvStoreTest {
    @Test
    fun aStoredValueIsReadBackAfterTheStoreRestarts() {
        val context = RuntimeEnvironment.getApplication()
        MMKV.initialize(context)
        MMKV.defaultMMKV().encode("cartoonSrtConfig_3", """{"fontSize":61}""")

        // a restart: the store is opened on another folder and then on the app's again, so it reads its file anew
        val elsewhere = File(context.cacheDir, "other").apply { mkdirs() }
        // The wrapper changes only getFilesDir, so MMKV sets itself up in the cache subfolder,
        // where the key does not exist.
        MMKV.initialize(object : ContextWrapper(context) {
            override fun getFilesDir() = elsewhere
        })
        // Null here shows the read goes to the folder currently initialised and not to a value
        // held in memory from before.
        assertNull(MmkvStore.readMmkvString(String::class.java, "clazz", "cartoonSrtConfig_3"))
        MMKV.initialize(context)

        // Back on the app's folder, the JSON written earlier is returned unchanged.
        // cartoonSrtConfig_4 was never written, so it reads as null.
        assertEquals("""{"fontSize":61}""", MmkvStore.readMmkvString(String::class.java, "clazz", "cartoonSrtConfig_3"))
        assertNull(MmkvStore.readMmkvString(String::class.java, "clazz", "cartoonSrtConfig_4"))
    }
}
