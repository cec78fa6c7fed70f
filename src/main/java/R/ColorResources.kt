/*
 * Keeps the editor's fixed tables in one object: colour lists for captions and panels, preset
 * caption styles and the scene table taken from TransitionScenes. It also holds a mutable clip
 * duration that other code overwrites, so its value depends on what ran last.
 */
package R

import android.graphics.PointF
import app.transition.TransitionScenes
import com.syvavan.clip.module.bean.FontStyle

/**
 * The editor's shared tables: caption palettes and styles, the scene (transition) table indexed by
 * a clip's scene, the font used when none is stored, and the clip duration the effects step by.
 */
object ColorResources {
    /** Empty: the engine's own font. */
    const val defaultFontPath = ""

    /** ms; CartoonEffectHelper sets it from the clip it animates. */
    var clipDuration = 3000f

    val colorValues = listOf(
        "#FFFFFF", "#000000", "#FF3B30", "#FF9500", "#FFCC00", "#34C759",
        "#00C7BE", "#007AFF", "#5856D6", "#AF52DE", "#FF2D55", "#8E8E93",
    )

    /**
     * The same list object as colorValues under a second name, not a copy.
     */
    val colorList = colorValues

    /**
     * Seven colours, all of which also appear in colorValues.
     */
    val panelColors = listOf("#FFFFFF", "#000000", "#FF3B30", "#FFCC00", "#34C759", "#007AFF", "#AF52DE")

    /**
     * Sixteen entries, kept as a list separate from colorValues.
     */
    val detailColors = listOf(
        "#FFEBEE", "#FFCDD2", "#EF9A9A", "#E57373", "#E3F2FD", "#90CAF9", "#42A5F5", "#1E88E5",
        "#E8F5E9", "#A5D6A7", "#66BB6A", "#43A047", "#FFF8E1", "#FFE082", "#FFCA28", "#FFB300",
    )

    val fontStyles = listOf(
        FontStyle("#FFFFFF", null, null, null, null, 0, 1),
        FontStyle("#FFFFFF", "#000000", null, null, null, 1, 2),
        FontStyle("#000000", "#FFFFFF", null, null, null, 2, 2),
        FontStyle("#FFFFFF", null, "#99000000", null, null, 3, 1),
        FontStyle("#FFCC00", "#000000", null, "#80000000", PointF(2f, -2f), 4, 2),
    )

    /** The transition of each scene index; 0 is none. */
    val sceneTable: Array<String> = TransitionScenes.sceneNames

    /** The transitions that can be picked at random, by the same index as sceneTable (0 is none). */
    val transitions = sceneTable.toList()
}
