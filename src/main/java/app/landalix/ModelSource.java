package app.landalix;

/**
 * What SubtitleAdjustmentDialog is given as its subtitle listener: the dialog casts it to ModelHolder.
 */
public interface ModelSource {
}
