/*
 * Only two values carrying no data, so a layer is either selected for editing or not.
 */
package com.syvavan.photoedit.impl

/** Whether a layer of the poster is selected for editing (frame shown, pinch scales it). */
enum class EditState {
    IDLE,
    EDITING
}
