/*
 * Wraps a no-argument block so a suspend call runs it directly.
 */
package app.video.editing

import kotlinx.coroutines.CoroutineScope

class CallbackCoroutine(val block:()->Unit){
    suspend fun invoke(scope: CoroutineScope){
       block.invoke()
    }
}
