/*
 * Keeps pushed values in a doubly linked chain of Node objects, with latest at the newest end and
 * size counting the entries. push appends and trims. toString and dump both walk back through prev
 * links to the oldest reachable node, then forward through next links.
 */
package app.collections

import com.cynevel.lib.utils.LogUtil

/**
 *  历史记录类
 */
class HistoryRecord {

    var latest: Node? = null
    var size = 0

    fun push(data: Any?) {
        // Past 50 entries, the oldest node is cut from the backward chain by clearing its
        // successor's prev link. With size at 51, the trim drops it to 50 and the append brings it
        // back, so size never goes above 51.
        if (size > 50) {
            var prev: Node? = latest
            while (prev?.prev != null) {
                prev = prev.prev
            }
            if (null != prev) {
                if (null != prev.next) {
                    prev.next!!.prev = null
                }
            }
            size--
        }
        val newNode = Node().apply {
            this.data = data
        }
        if (null != latest) {
            latest!!.next = newNode
            newNode.prev = latest
        }
        latest = newNode
        size++
        dump()
    }

    override fun toString(): String {
        val sb = java.lang.StringBuilder("HistoryRecord: [")
        var prev: Node? = latest
        while (prev?.prev != null) {
            prev = prev.prev
        }
        while (prev != null) {
            sb.append(prev.data)
            if (null != prev.next) {
                sb.append(", ")
            }
            prev = prev.next
        }
        sb.append("]")
        return sb.toString()
    }

    fun dump() {
        var prev: Node? = latest
        LogUtil.i(
            "HistoryRecord", "当前数据: ${prev?.data}"
        )
        while (prev?.prev != null) {
            prev = prev.prev
        }
        var index = 0
        while (prev != null) {
            LogUtil.i("HistoryRecord", "[" + index + "] " + prev.data)
            prev = prev.next
            index++
        }
    }

}
