/*
 * Keeps a fixed reference to one DubFragment, set once at construction.
 */
package app.elimination;

public final class EliminationHolder {
    public final DubFragment holder;

    public EliminationHolder(DubFragment holder) {
        this.holder = holder;
    }
}
