/*
 * Fetches the rules config through the view model's disException wrapper, stores it on the view
 * model and posts it as success; a null stored result makes the !! throw.
 */
package app.shortvideo.coroutines

import app.network.NetRequest
import com.syvavan.clip.module.bean.httpbean.RulesResultResp
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

suspend fun loadRules(
    vm: ShortVideoViewModel,
    racialLiveData: StateLiveData<RulesResultResp>
) {
    vm.rulesResultResp = vm.disException { NetRequest.service.fetchRulesConfig() }
    racialLiveData.postSuccess(vm.rulesResultResp!!)
}
