/*
 * Estimates download speed from the device-wide total of received bytes between two successive
 * calls. The previous sample is kept in object state, so each call measures against the one before
 * it.
 */
package R

import android.net.TrafficStats

object NetworkSpeedMonitor {
    private var lastRxBytes: Long = 0
    private var lastTimeMillis: Long = 0

    @JvmStatic
    fun getNetworkSpeed(): String {
        val currentRxBytes = TrafficStats.getTotalRxBytes()
        val currentTimeMillis = System.currentTimeMillis()

        // The first call has no earlier sample and reports 0 B/s.
        val speed = if (lastTimeMillis > 0) {
            val rxBytes = currentRxBytes - lastRxBytes
            val timeMillis = currentTimeMillis - lastTimeMillis
            // For example, 524288 bytes over 500 ms gives 1048576 B/s, which is shown as 1.00
            // MB/s.
            if (timeMillis > 0) (rxBytes * 1000) / timeMillis else 0
        } else {
            0
        }

        lastRxBytes = currentRxBytes
        lastTimeMillis = currentTimeMillis

        return when {
            speed >= 1024 * 1024 -> String.format("%.2f MB/s", speed / (1024f * 1024f))
            speed >= 1024 -> String.format("%.2f KB/s", speed / 1024f)
            else -> "${speed} B/s"
        }
    }
}
