/*
 * Hands off to the view model's deleteData with null and returns its result.
 */
package app.shortvideo.coroutines

import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel

suspend fun deleteDataContinuation(vm: ShortVideoViewModel) = vm.deleteData(null)
