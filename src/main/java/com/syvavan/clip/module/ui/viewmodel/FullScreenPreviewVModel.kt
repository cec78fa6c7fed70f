package com.syvavan.clip.module.ui.viewmodel

import com.syvavan.libcore.mvvm.vm.BaseViewModel

/**
 * 全屏播放vm
 */
class FullScreenPreviewVModel : BaseViewModel()
