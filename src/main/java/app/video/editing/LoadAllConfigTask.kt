/*
 * Runs the view model's loadAllConfig and returns its result; since the class is private, only
 * this file can use it.
 */
package app.video.editing

import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel

/** 加载配置封装（包装 VideoEditingVModel.loadAllConfig）。 */
private class LoadAllConfigTask(private val viewModel: VideoEditingVModel) {
    suspend operator fun invoke() = viewModel.loadAllConfig()
}
