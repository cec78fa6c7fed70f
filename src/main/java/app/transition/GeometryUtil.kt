/*
 * Plane geometry helpers on point lists, plus a PNG writer. boundingRect reduces a list to the min
 * and max corners of its axis-aligned box, and containsPoint tests a tap against that box, so it
 * answers for the box rather than the exact polygon.
 */
package app.transition

import android.graphics.Bitmap
import android.graphics.PointF
import java.io.File
import java.io.FileOutputStream

object GeometryUtil {
    fun containsPoint(
        x: Float,
        y: Float,
        points: List<PointF>?
    ): Boolean {
        if (points == null || points.size < 4) {
            return false
        }
        val rect = boundingRect(points) ?: return false

        // Edges are inclusive, so a point exactly on the box boundary counts as inside.
        if (x >= rect.first.x && x <= rect.second.x && y >= rect.first.y && y <= rect.second.y) {
            return true
        }
        return false
    }

    fun boundingRect(points: List<PointF>): Pair<PointF, PointF>? {
        if (points.isEmpty() || points.size < 4) {
            return null
        }

        // Starting from the extreme float values lets the first point set all four bounds.
        var minX = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE

        for (point in points) {
            if (point.x < minX) {
                minX = point.x
            }

            if (point.x > maxX) {
                maxX = point.x
            }

            if (point.y < minY) {
                minY = point.y
            }
            if (point.y > maxY) {
                maxY = point.y
            }
        }

        return Pair(PointF(minX, minY), PointF(maxX, maxY))
    }

    /**
     * 保存bitmap到指定路径
     */
    fun saveBitmap(savePath: String, bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        try {
            val file = File(savePath)
            // A path without a parent directory makes parentFile null; the resulting exception is
            // caught below like every other failure and only printed, so callers get no signal
            // that nothing was written.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            //存在则删除
            if (file.exists()) {
                file.delete()
            }
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }
    }
}
