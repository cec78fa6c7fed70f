package app.blur;

/**
 * What DraggableLineView holds as its scroll listener; BindingHolder implements it to hand the
 * view the subtitle-removal fragment.
 */
public interface ScrollTouchListener {
}
