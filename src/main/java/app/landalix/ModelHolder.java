/*
 * A ModelSource backed by one DeduplicationEditFragment, stored at construction.
 */
package app.landalix;

public final class ModelHolder implements ModelSource {
    public final DeduplicationEditFragment source;
    public ModelHolder(DeduplicationEditFragment source) {
        this.source = source;
    }
}
