/*
 * Declares a view model with nothing beyond what BaseViewModel provides.
 */
package com.syvavan.clip.module.ui.viewmodel

import com.syvavan.libcore.mvvm.vm.BaseViewModel

class SettingCoverVModel : BaseViewModel() {

}
