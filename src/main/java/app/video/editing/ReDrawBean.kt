/*
 * Holds one image's path, prompt and error flag, and writes them to a Parcel in a fixed order that
 * ReDrawBeanCreator reads back.
 */
package app.video.editing

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class ReDrawBean(
    val path: String, // 图像路径
    val prompt: String, // 图像提示词
    val error: Boolean // 是否为错误图像
):Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(prompt)
        // The flag is stored as an int: 1 for true, 0 for false.
        dest.writeInt(if (error) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReDrawBean> = ReDrawBeanCreator()
    }

}
