/*
 * Exposes the view model's loadAllConfig call as a single invocable suspend step.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel

/**
 * 加载配置
 */
class LoadAllConfigBlock(
    private val viewModel: VideoSecondRationViewModel,
) {
    suspend operator fun invoke() = viewModel.loadAllConfig()
}
