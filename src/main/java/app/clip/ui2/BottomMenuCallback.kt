/*
 * One no-argument method per menu entry; the implementer decides what each tap does.
 */
package app.clip.ui2

/**
 * The effect menu's choices (DeduplicationBottomDialog's six keys): filter, special effect,
 * border, transition, mirror, blur.
 */
interface BottomMenuCallback {
    fun onFilterClick()

    fun onSpecialEffectClick()

    fun onBorderClick()

    fun onTransitionClick()

    fun onMirrorClick()

    fun onBlurClick()
}
