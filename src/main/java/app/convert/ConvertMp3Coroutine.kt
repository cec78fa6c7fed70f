/*
 * Converts the audio at inputPath to an MP3 in the novels directory, creating that directory if
 * needed, and leaves the outcome to ConvertFileManager's listener. Exceptions thrown while
 * preparing or starting the conversion are posted to resultLiveData as error code -1.
 */
package app.convert

import R.EditorUtils
import R.StoragePaths
import com.syvavan.clip.module.util.ConvertFileManager
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.io.File
import java.util.UUID

class ConvertMp3Coroutine(
    private val inputPath: String,
    private val resultLiveData: StateLiveData<File>
) {

    suspend fun run() {
        try {
            val dir: String = StoragePaths.getNovelsDir()
            val file = File(dir)
            if (!file.exists()) file.mkdirs()
            val string = UUID.randomUUID().toString()
            // The name is the MD5 hex of a random UUID, so each run writes a new file instead of
            // overwriting an earlier one.
            val fileName: String = EditorUtils.md5Hex(string) + ".mp3"
            val outputPath = dir + File.separator + fileName
            val instance = ConvertFileManager.getInstance()
            // The listener is attached before convertMp3 starts, so ConvertCallback is already in
            // place when the manager reports back.
            instance.setOnConvertListener(ConvertCallback(resultLiveData))
            instance.convertMp3(inputPath, outputPath)
        } catch (e: Exception) {
            e.printStackTrace()
            resultLiveData.postError(-1, e.message)
        }
    }
}
