/*
 * Keeps process-wide editor values: a fixed transition length, the engine's scene-name table and
 * one shared clip list.
 */
package editor

import app.transition.TransitionScenes
import com.syvavan.clip.module.bean.CartoonImgClip

/** The editor's transition settings that EditorUtils reads. */
object EditingState {
    /** A transition's length in ms: the 400000 µs that setTransition gives the engine. */
    const val transitionDuration = 400.0

    /** The engine's transition for each scene index (0: none). */
    val transitionNames: Array<String> get() = TransitionScenes.sceneNames

    /**
     * One mutable list for the whole process, so every reader and writer sees the same clips.
     */
    val clipList = mutableListOf<CartoonImgClip>()
}
