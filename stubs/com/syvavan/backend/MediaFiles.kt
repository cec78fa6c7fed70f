// Part of the stand-in for the AI video backend service (BackendStandIn): the media files it makes and reads
// (silent WAV audio, PNG/GIF images, audio lengths of uploaded WAV, MP4/M4A and MP3 files).
package com.syvavan.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO

internal object MediaFiles {

    private const val SAMPLE_RATE = 16000

    /** A mono 16-bit PCM WAV file of [millis] ms of silence. */
    fun silenceWav(millis: Long): ByteArray {
        val dataSize = (millis * SAMPLE_RATE / 1000).toInt() * 2
        val buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(dataSize)
        return buffer.array()
    }

    /** The play length in ms of a WAV, MP4/M4A or MP3 file, or null for another or a broken file. */
    fun audioDurationMs(bytes: ByteArray): Long? = when {
        bytes.size >= 12 && ascii(bytes, 0, 4) == "RIFF" && ascii(bytes, 8, 4) == "WAVE" -> wavDuration(bytes)
        bytes.size >= 8 && ascii(bytes, 4, 4) == "ftyp" -> mp4Duration(bytes, 0, bytes.size)
        else -> mp3Duration(bytes)
    }

    private fun wavDuration(bytes: ByteArray): Long? {
        var pos = 12
        var byteRate = 0L
        while (pos + 8 <= bytes.size) {
            val id = ascii(bytes, pos, 4)
            val size = le32(bytes, pos + 4)
            if (id == "fmt " && pos + 16 <= bytes.size) byteRate = le32(bytes, pos + 16)
            if (id == "data") {
                if (byteRate <= 0) return null
                val dataSize = minOf(size, (bytes.size - pos - 8).toLong())
                return dataSize * 1000 / byteRate
            }
            pos += 8 + size.toInt() + (size.toInt() and 1)
        }
        return null
    }

    /** Walks the boxes of [from, to) for moov/mvhd and answers its duration / timescale. */
    private fun mp4Duration(bytes: ByteArray, from: Int, to: Int): Long? {
        var pos = from
        while (pos + 8 <= to) {
            var size = be32(bytes, pos)
            val type = ascii(bytes, pos + 4, 4)
            var header = 8
            if (size == 1L && pos + 16 <= to) {
                size = (be32(bytes, pos + 8) shl 32) or be32(bytes, pos + 12)
                header = 16
            } else if (size == 0L) {
                size = (to - pos).toLong()
            }
            if (size < header || pos + size > to) return null
            if (type == "moov") return mp4Duration(bytes, pos + header, (pos + size).toInt())
            if (type == "mvhd") {
                val body = pos + header
                return if (bytes[body].toInt() == 1) {
                    val timescale = be32(bytes, body + 20)
                    val duration = (be32(bytes, body + 24) shl 32) or be32(bytes, body + 28)
                    if (timescale > 0) duration * 1000 / timescale else null
                } else {
                    val timescale = be32(bytes, body + 12)
                    if (timescale > 0) be32(bytes, body + 16) * 1000 / timescale else null
                }
            }
            pos += size.toInt()
        }
        return null
    }

    private val MPEG1_L3_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
    private val MPEG2_L3_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
    private val MPEG1_RATES = intArrayOf(44100, 48000, 32000)

    /** Counts the MPEG layer III frames after any ID3v2 tag; null when no frame is found. */
    private fun mp3Duration(bytes: ByteArray): Long? {
        var pos = 0
        if (bytes.size >= 10 && ascii(bytes, 0, 3) == "ID3") {
            pos = 10 + ((bytes[6].toInt() and 0x7f) shl 21 or ((bytes[7].toInt() and 0x7f) shl 14) or
                ((bytes[8].toInt() and 0x7f) shl 7) or (bytes[9].toInt() and 0x7f))
        }
        var samples = 0L
        var rate = 0
        while (pos + 4 <= bytes.size) {
            val b1 = bytes[pos + 1].toInt() and 0xff
            val b2 = bytes[pos + 2].toInt() and 0xff
            val version = (b1 shr 3) and 3           // 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
            val layer = (b1 shr 1) and 3              // 1 = layer III
            val bitrateIndex = b2 shr 4
            val rateIndex = (b2 shr 2) and 3
            if ((bytes[pos].toInt() and 0xff) != 0xff || (b1 and 0xe0) != 0xe0 || version == 1 || layer != 1 ||
                bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3
            ) {
                if (samples > 0) break
                pos++
                continue
            }
            val mpeg1 = version == 3
            rate = MPEG1_RATES[rateIndex] / (if (mpeg1) 1 else if (version == 2) 2 else 4)
            val kbps = (if (mpeg1) MPEG1_L3_KBPS else MPEG2_L3_KBPS)[bitrateIndex]
            val padding = (b2 shr 1) and 1
            val frameLength = (if (mpeg1) 144 else 72) * kbps * 1000 / rate + padding
            samples += if (mpeg1) 1152 else 576
            pos += frameLength
        }
        return if (samples > 0 && rate > 0) samples * 1000 / rate else null
    }

    /** A [width]×[height] picture in colours made from [seed]: diagonal bands of two shades. */
    fun picture(width: Int, height: Int, seed: String, format: String = "png"): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val hash = seed.hashCode()
        val base = seedColor(seed)
        val dark = base.darker().rgb
        val band = 8 + Math.floorMod(hash shr 8, 24)
        for (y in 0 until height) for (x in 0 until width) {
            image.setRGB(x, y, if (((x + y) / band) % 2 == 0) base.rgb else dark)
        }
        return encode(image, format)
    }

    /** The size of an encoded image, or null when it can't be read. */
    fun imageSize(bytes: ByteArray): Pair<Int, Int>? =
        read(bytes)?.let { Pair(it.width, it.height) }

    /**
     * [origin] with the pixels under the light parts of [mask] (scaled to the origin's size) painted in
     * [seed]'s colours: a redraw of the masked area.
     */
    fun fillMasked(origin: ByteArray, mask: ByteArray, seed: String): ByteArray? {
        val image = read(origin) ?: return null
        val maskImage = read(mask) ?: return null
        val paint = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val fill = seedColor(seed)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val m = maskImage.getRGB(x * maskImage.width / image.width, y * maskImage.height / image.height)
            val alpha = if (maskImage.colorModel.hasAlpha()) (m ushr 24) else 255
            val light = ((m shr 16 and 0xff) + (m shr 8 and 0xff) + (m and 0xff)) / 3
            paint.setRGB(x, y, if (alpha > 127 && light > 127) fill.rgb else image.getRGB(x, y))
        }
        return encode(paint, "png")
    }

    /** [origin] blended towards [seed]'s colour by [strength] (0..1): an image-to-image redraw. */
    fun tint(origin: ByteArray, seed: String, strength: Double): ByteArray? {
        val image = read(origin) ?: return null
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val c = seedColor(seed)
        val s = strength.coerceIn(0.0, 1.0)
        fun mix(a: Int, b: Int) = (a * (1 - s) + b * s).toInt()
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val p = image.getRGB(x, y)
            out.setRGB(x, y, Color(mix(p shr 16 and 0xff, c.red), mix(p shr 8 and 0xff, c.green), mix(p and 0xff, c.blue)).rgb)
        }
        return encode(out, "png")
    }

    private fun seedColor(seed: String): Color =
        Color.getHSBColor(Math.floorMod(seed.hashCode(), 360) / 360f, 0.55f, 0.85f)

    private fun read(bytes: ByteArray): BufferedImage? =
        try {
            ImageIO.read(ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            null
        }

    private fun encode(image: BufferedImage, format: String): ByteArray {
        val out = ByteArrayOutputStream()
        check(ImageIO.write(image, format, out)) { "no $format writer" }
        return out.toByteArray()
    }

    private fun ascii(bytes: ByteArray, at: Int, length: Int) = String(bytes, at, length, Charsets.ISO_8859_1)

    private fun le32(b: ByteArray, at: Int): Long =
        (b[at].toLong() and 0xff) or ((b[at + 1].toLong() and 0xff) shl 8) or
            ((b[at + 2].toLong() and 0xff) shl 16) or ((b[at + 3].toLong() and 0xff) shl 24)

    private fun be32(b: ByteArray, at: Int): Long =
        ((b[at].toLong() and 0xff) shl 24) or ((b[at + 1].toLong() and 0xff) shl 16) or
            ((b[at + 2].toLong() and 0xff) shl 8) or (b[at + 3].toLong() and 0xff)
}
