/*
 * Holds one MusicSetFragment reference in a final field.
 */
package app.editor2;

import editor.MusicSetFragment;

public final class MusicSetHolder {

    public final MusicSetFragment ref;

    public MusicSetHolder(MusicSetFragment musicSetFragment) {
        this.ref = musicSetFragment;
    }
}
