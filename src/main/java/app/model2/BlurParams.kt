package app.model2

/**
 * The blur of the item selected for editing (EditState.selectedItem). Its callers only read the
 * selection, so it holds nothing more yet.
 */
class BlurParams
