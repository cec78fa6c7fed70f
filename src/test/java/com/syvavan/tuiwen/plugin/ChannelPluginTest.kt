/*
 * Robolectric tests for ChannelPlugin, sent method calls through a FlutterHost that records each
 * reply. They cover reading a channel name from entries of the installed APK, two event reports
 * checked through log lines under the tag ConvertReportHelper, the OAID query and the
 * not-implemented fallback. A new host and plugin are attached before every test.
 */
package com.syvavan.tuiwen.plugin

import com.syvavan.host.FlutterHost
import com.syvavan.host.HostExample
import com.syvavan.host.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChannelPluginTest {
    private val channel = "com.syvavan.video/channel"
    private lateinit var host: FlutterHost

    @Before
    fun attach() {
        host = FlutterHost()
        host.attach(ChannelPlugin())
    }

    /**
     * Writes a temporary APK holding AndroidManifest.xml plus the given entry names and installs
     * it through HostExample.installApk.
     */
    private fun apk(vararg entries: String) =
        HostExample.installApk(host, File.createTempFile("app", ".apk"), listOf("AndroidManifest.xml") + entries)

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun getChannelFromApkAnswersTheSuffixOfTheFirstMatchingEntry() {
        // With prefix "channel_", channel_test is the first match and its suffix "test" is
        // answered; the later channel_other is ignored.
        apk("META-INF/MANIFEST.MF", "META-INF/channel_test", "META-INF/channel_other")
        assertEquals(listOf(Reply("success", "test")), host.send(channel, "getChannelFromApk", mapOf("channelPrefix" to "channel_")))
    }

    @Test
    fun getChannelFromApkAnswersEmptyWithoutAMatchOrSuffix() {
        apk("META-INF/channel_")
        // An entry equal to the prefix gives an empty suffix, and a prefix that matches no entry
        // also answers "".
        assertEquals(listOf(Reply("success", "")), host.send(channel, "getChannelFromApk", mapOf("channelPrefix" to "channel_")))
        assertEquals(listOf(Reply("success", "")), host.send(channel, "getChannelFromApk", mapOf("channelPrefix" to "market_")))
    }

    @Test
    fun registerEventReportsTheRegistration() {
        // registerEvent sends no reply at all, so the reply list is empty.
        assertEquals(emptyList<Reply>(), host.send(channel, "registerEvent"))
        assertEquals(listOf("register method=mobile success=true"), logged("ConvertReportHelper"))
    }

    @Test
    fun purchaseEventReportsWholeYuan() {
        // A pay_amount of 1990 is logged as amount=19: whole yuan, with the remaining 90 dropped.
        host.send(channel, "purchaseEvent", mapOf("pay_amount" to 1990))
        assertTrue(logged("ConvertReportHelper").single().endsWith("amount=19"))
    }

    @Test
    fun getOaidAnswersTheIdTheSdkReports() {
        val id = host.send(channel, "getOAID").single().value as String
        // A second call answers the same id, and that id is 36 characters long.
        assertEquals(id, host.send(channel, "getOAID").single().value)
        assertEquals(36, id.length)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // A method the plugin does not handle gets a notImplemented reply with no value.
        assertEquals(listOf(Reply("notImplemented", null)), host.send(channel, "getVersion"))
    }
}
