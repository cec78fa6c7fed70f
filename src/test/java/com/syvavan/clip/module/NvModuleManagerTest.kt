/*
 * Checks that debug mode, switched on through DebugConfirmListener, stays on while the time saved
 * in isOpenDebugTime is under 24 hours old and is off once 24 hours have passed, as
 * NvModuleManager.init reads it at each start.
 */
package com.syvavan.clip.module

import app.clip.glue.DebugConfirmListener
import app.network.TestBackend
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NvModuleManagerTest {
    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis.
     */
    private val hour = 60 * 60 * 1000L

    @Test
    fun debugModeSwitchedOnLastsADayAcrossStarts() {
        TestBackend.start() // the debug start uploads logs: to the local stand-in
        val app = RuntimeEnvironment.getApplication()
        DebugConfirmListener().onConfirm("")
        // 23 hours back is inside the window. The full 24 hours set below already counts as
        // expired.
        SPUtils.put("isOpenDebugTime", System.currentTimeMillis() - 23 * hour)
        NvModuleManager.init(app)
        assertTrue(LogUtil.sIsDebug)
        SPUtils.put("isOpenDebugTime", System.currentTimeMillis() - 24 * hour)
        NvModuleManager.init(app)
        assertFalse(LogUtil.sIsDebug)
    }
}
