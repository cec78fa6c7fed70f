/*
 * Works out how far a DrawRect's shape sticks out past the DrawRect view's bounds, and returns the
 * shift needed or null. The constructor posts a task to the live window so that its corner list is
 * built after layout. computeOffset reads the view size and the shape's corners, gets their
 * bounding box from GeometryUtil and checks each edge against the view.
 */
package app.collections

import android.graphics.PointF
import app.transition.GeometryUtil
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow
import com.cynevel.lib.utils.LogUtil

/**
 * 拖动DrawRect
 */
class DragDrawRectUI(
    private val drawRect: DrawRect,
    private val liveWindow: FyLiveWindow
) {

    /** The live window's corners in view coordinates, once it is laid out. */
    var liveWindowPoints: java.util.ArrayList<PointF>? = null

    init {
        // Posting defers the size read until the live window has been measured; until the queued
        // task runs, liveWindowPoints stays null.
        liveWindow.post(Runnable {
            val canvasWidth: Int = liveWindow.getWidth()
            val canvasHeight: Int = liveWindow.getHeight()
            LogUtil.e("DragDrawRectUI", "Four angular coordinates of the liveWindow:  " + 0+ "  " + canvasWidth + "  " + 0 + "  " + canvasHeight)
            liveWindowPoints = getCornerPoints(0, canvasWidth, 0, canvasHeight)
        })
    }

    /**
     * 塞入四个角的坐标点
     */
    private fun getCornerPoints(left: Int, right: Int, top: Int, bottom: Int): java.util.ArrayList<PointF> {
        // Corners go in the order top-left, bottom-left, bottom-right, top-right.
        val list = java.util.ArrayList<PointF>()
        list.add(PointF(left.toFloat(), top.toFloat()))
        list.add(PointF(left.toFloat(), bottom.toFloat()))
        list.add(PointF(right.toFloat(), bottom.toFloat()))
        list.add(PointF(right.toFloat(), top.toFloat()))
        return list
    }

    /**
     * 计算偏移量
     */
    fun computeOffset(): PointF? {
        //得到此View在VideoContainer中的位置，预估
        val viewWidth: Int = drawRect.getWidth()
        val viewHeight: Int = drawRect.getHeight()
        LogUtil.i("DragDrawRectUI", "drawRect width:" + viewWidth + " height:" + viewHeight + " x:" + drawRect.getX() + " y:" + drawRect.getY())
        //得到矩形四角的坐标点
        val rectPoints: List<PointF>? = drawRect.getDrawRect()

        //求出最小矩形各坐标
        val minMax: Pair<PointF, PointF>? = GeometryUtil.boundingRect(rectPoints!!)
        // A null corner list from getDrawRect throws at the !! above; a null bounding box means no
        // offset.
        if (minMax == null) {
            return null
        }

        LogUtil.i("DragDrawRectUI", "minMan:" + (minMax.first).toString() + " -------" + (minMax.second).toString())
        var offsetX = 0
        var offsetY = 0

        //检测min和max的点
        offsetX = if (minMax.first!!.x < 0) {
            //最小点X小于0，离开原果有向右边走动的余地，缩到右边
            -(minMax.first!!.x.toInt() - 20)
        } else {
            0
        }
        // When the box passes the right edge, this result replaces the left-edge one. For example,
        // a min x of -30 gives 50 above, but a max x of 1100 in a 1080-wide view gives 1080 - 1100
        // - 20 = -40.
        offsetX = if (minMax.second!!.x > viewWidth) {
            //最大点X大于maxX距离，离开原果有向左边走动的余地，缩到左边
            viewWidth - minMax.second!!.x - 20
        } else {
            offsetX.toFloat()
        }.toInt()
        offsetY = if (minMax.first!!.y < 0) {
            //Y上边有空缺的位置，缩到下边
            minMax.first!!.y.toInt() - 10
        } else {
            0
        }
        // The same override holds on the vertical axis: a max y of 2000 in a 1920-high view gives
        // 2000 - 1920 + 10 = 90.
        offsetY = if (minMax.second!!.y > viewHeight) {
            //Y下边有空缺的位置，缩到上边
            minMax.second!!.y - viewHeight + 10
        } else {
            offsetY.toFloat()
        }.toInt()
        // Zero on both axes returns null rather than a zero point.
        return if (offsetX == 0 && offsetY == 0) {
            null
        } else {
            LogUtil.i("DragDrawRectUI", "offsetX:$offsetX offsetY:$offsetY")
            PointF(offsetX.toFloat(), offsetY.toFloat())
        }
    }

}
