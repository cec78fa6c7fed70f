/*
 * Holds one MusicSetFragment reference in a final field, set in the constructor.
 */
package app.editor2;

import editor.MusicSetFragment;

public final class MusicSetCallbackHolder {

    public final MusicSetFragment ref;

    public MusicSetCallbackHolder(MusicSetFragment musicSetFragment) {
        this.ref = musicSetFragment;
    }
}
