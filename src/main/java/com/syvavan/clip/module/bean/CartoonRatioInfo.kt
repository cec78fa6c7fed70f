/*
 * Fixed table of five frame ratios with their pixel sizes, found by the server's id.
 */
package com.syvavan.clip.module.bean

/**
 * A frame ratio a cartoon work is made in, by the server's ratio id.
 */
data class CartoonRatioInfo(val ratioId: Int, val width: Int, val height: Int, val name: String) {
    companion object {
        /**
         * Each ratio pairs a side of 1080 with 1920, 1440 or 1080; for example, id 3 is 1440 wide
         * by 1080 high, 4:3.
         */
        private val ratios = listOf(
            CartoonRatioInfo(0, 1080, 1920, "9:16"),
            CartoonRatioInfo(1, 1920, 1080, "16:9"),
            CartoonRatioInfo(2, 1080, 1080, "1:1"),
            CartoonRatioInfo(3, 1440, 1080, "4:3"),
            CartoonRatioInfo(4, 1080, 1440, "3:4")
        )

        /**
         * An unknown id gives the first ratio, 9:16.
         */
        fun getRatioInfoById(id: Int): CartoonRatioInfo = ratios.firstOrNull { it.ratioId == id } ?: ratios[0]
    }
}
