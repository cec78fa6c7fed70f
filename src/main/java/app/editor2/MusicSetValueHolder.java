/*
 * Pairs a MusicSetFragment reference with an int value; both are fixed when the holder is built.
 */
package app.editor2;

import editor.MusicSetFragment;

public final class MusicSetValueHolder {

    public final MusicSetFragment ref;

    public final int value;

    public MusicSetValueHolder(MusicSetFragment musicSetFragment, int value) {
        this.ref = musicSetFragment;
        this.value = value;
    }
}
