/*
 * Writes small synthetic media files. video encodes generated frames with jcodec into a
 * picture-only MP4 next to the target. Unless the video is silent, writeAdts writes a raw AAC
 * stream of the same length to a second file, and mp4parser muxes both tracks into the target.
 * audio muxes the AAC stream alone. Both temporary files are deleted once the target is written.
 */
package com.syvavan.host

import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.AACTrackImpl
import java.io.File
import java.io.FileOutputStream

/**
 * Makes media files for the host example and the tests: MP4 videos (H.264 by jcodec, a moving colour
 * bar, with or without an AAC sound track) and M4A sound files. The sound is AAC-LC frames of a fixed
 * payload at 44.1 kHz (it is cut and muxed, not meant to be listened to).
 */
object TestMedia {
    private const val SAMPLE_RATE_INDEX_44100 = 4
    /**
     * The AAC-LC frame size in samples; writeAdts uses it to turn seconds into a frame count.
     */
    private const val SAMPLES_PER_FRAME = 1024
    /**
     * Every frame repeats this one payload, and its size sets the length written into each header.
     */
    private val FRAME_PAYLOAD = byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8C.toByte(), 0x1C)

    /** An MP4 of seconds at fps, width x height, with a sound track unless silent. */
    fun video(file: File, seconds: Double, fps: Int = 25, width: Int = 160, height: Int = 120, withAudio: Boolean = true): File {
        file.absoluteFile.parentFile.mkdirs()
        val picturesOnly = File(file.path + ".video.mp4")
        val encoder = SequenceEncoder.createSequenceEncoder(picturesOnly, fps)
        // Rounded, so 1.5 s at 25 fps gives 38 frames, since 37.5 rounds up.
        val frames = Math.round(seconds * fps).toInt()
        for (i in 0 until frames) {
            encoder.encodeNativeFrame(frame(width, height, i, frames))
        }
        encoder.finish()
        if (!withAudio) {
            // For a silent video, the picture file is copied to the target and removed, with no
            // muxing.
            picturesOnly.copyTo(file, overwrite = true)
            picturesOnly.delete()
            return file
        }
        val adts = File(file.path + ".aac")
        writeAdts(adts, seconds)
        val movie = Movie()
        val source = MovieCreator.build(picturesOnly.path)
        source.tracks.forEach { movie.addTrack(it) }
        val audio = AACTrackImpl(FileDataSourceImpl(adts))
        movie.addTrack(audio)
        write(movie, file)
        audio.close()
        picturesOnly.delete()
        adts.delete()
        return file
    }

    /** An M4A (MP4 holding only AAC sound) of seconds. */
    fun audio(file: File, seconds: Double): File {
        file.absoluteFile.parentFile.mkdirs()
        val adts = File(file.path + ".aac")
        writeAdts(adts, seconds)
        val movie = Movie()
        val track = AACTrackImpl(FileDataSourceImpl(adts))
        movie.addTrack(track)
        write(movie, file)
        track.close()
        adts.delete()
        return file
    }

    private fun write(movie: Movie, file: File) {
        FileOutputStream(file).use { out -> DefaultMp4Builder().build(movie).writeContainer(out.channel) }
    }

    /** A bar that moves across a background whose colour turns with time. */
    private fun frame(width: Int, height: Int, index: Int, count: Int): Picture {
        val picture = Picture.create(width, height, ColorSpace.RGB)
        val data = picture.getPlaneData(0)
        // The bar's start moves rightward with the frame; for example, frame 10 of 40 at width 160
        // starts at 40, and the bar is width / 8 = 20 pixels wide.
        val bar = index * width / maxOf(1, count)
        // The background shade runs from 0 toward 255; for example, it is 63 at frame 10 of 40.
        val shade = index * 255 / maxOf(1, count)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = (y * width + x) * 3
                val onBar = x in bar until bar + width / 8
                // Each 0..255 value is lowered by 128 into a signed byte, so 255 is stored as 127
                // and 0 as -128.
                data[p] = ((if (onBar) 255 else shade) - 128).toByte()
                data[p + 1] = ((if (onBar) 255 else 64) - 128).toByte()
                data[p + 2] = ((if (onBar) 255 else 255 - shade) - 128).toByte()
            }
        }
        return picture
    }

    /** ADTS frames (mono AAC-LC, 44.1 kHz) covering seconds. */
    private fun writeAdts(file: File, seconds: Double) {
        // Rounded up so the sound covers the whole time: 3 s is 132300 samples, or 129.2 frames,
        // so 130 frames are written.
        val frames = Math.ceil(seconds * 44100 / SAMPLES_PER_FRAME).toInt()
        // The frame length counts the 7 header bytes plus the payload.
        val length = 7 + FRAME_PAYLOAD.size
        // The 13-bit length is split over the fourth to sixth bytes as bits 12-11, 10-3 and 2-0; a
        // length of 13 gives 0, 1 and 5.
        val header = byteArrayOf(
            0xFF.toByte(),
            0xF1.toByte(), // MPEG-4, layer 0, no CRC
            ((1 shl 6) or (SAMPLE_RATE_INDEX_44100 shl 2)).toByte(), // AAC LC, 44.1 kHz, channels high bit 0
            ((1 shl 6) or (length shr 11)).toByte(), // 1 channel, frame length high bits
            ((length shr 3) and 0xFF).toByte(),
            (((length and 7) shl 5) or 0x1F).toByte(), // buffer fullness 0x7FF
            0xFC.toByte()
        )
        FileOutputStream(file).use { out ->
            repeat(frames) {
                out.write(header)
                out.write(FRAME_PAYLOAD)
            }
        }
    }
}
