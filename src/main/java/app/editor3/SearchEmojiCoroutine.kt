/*
 * Sends the search keyword as a Message with what 1001 through MessageManager and reads the
 * reply's obj, which is expected to be a JSON list of CardEmojiData. The result is posted on
 * searchEmojiResultLiveData: an error when the reply is missing, success with the parsed list when
 * it is a String.
 */
package app.editor3

import android.os.Message
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.manager.message.MessageManager
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.utils.LogUtil

class SearchEmojiCoroutine(
    private val keyword: String,
    private val viewModel: EmojiToVideoViewModel
) {
    suspend operator fun invoke() {
        val sbMsg = Message()
        sbMsg.what = 1001
        // A LinkedHashMap keeps the parameters in insertion order. The request asks for the first
        // page: start index 0, up to 200 items.
        val sbNetParams: MutableMap<String, String> = LinkedHashMap()
        sbNetParams["keyword"] = keyword
        sbNetParams["startIndex"] = "0"
        sbNetParams["pageSize"] = "200"
        sbMsg.obj = sbNetParams
        val data = MessageManager.getInstance().sendMessage(sbMsg)
        // A null reply is handled the same as a reply whose obj is null.
        val onlineEmojiData = data?.obj
        LogUtil.i(viewModel.TAG, "表情包数据:${onlineEmojiData}")
        when {
            onlineEmojiData == null -> {
                viewModel.searchEmojiResultLiveData.postError(
                    -1,
                    "暂无对应表情包"
                )
            }

            // An obj that is neither null nor a String matches no branch, so nothing is posted.
            onlineEmojiData is String -> {

                val listType = TypeToken.getParameterized(List::class.java, CardEmojiData::class.java).type
                val cardEmojiList =
                    GsonUtil.fromJson<List<CardEmojiData>?>(onlineEmojiData, listType)
                // If the JSON parses to null, the !! throws instead of posting.
                viewModel.searchEmojiResultLiveData.postSuccess(cardEmojiList!!)
            }
        }
    }
}
