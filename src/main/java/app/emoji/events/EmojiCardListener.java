package app.emoji.events;

import com.syvavan.clip.module.bean.CardEmojiData;

/**
 * 表情相关回调接口
 */
public interface EmojiCardListener {
    /**
     * 选择了一个表情时触发
     *
     * @param emoji 选择的表情数据
     */
    void onItemSelected(CardEmojiData emoji);

    /**
     * 需要关闭表情面板时触发
     */
    void onDismiss();

    /**
     * 需要刷新数据时触发
     */
    void onRefresh();
}
