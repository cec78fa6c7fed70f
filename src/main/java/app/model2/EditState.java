/*
 * Process-wide editing state created on the first getInstance call and shared afterwards: lists of
 * clips, effects, video clips, audio clips and captions, plus the selected item. getInstance
 * checks the static field, then checks again while holding the class lock before creating the
 * instance.
 */
package app.model2;

import com.meicam.sdk.NvsVideoResolution;

import java.util.ArrayList;

public final class EditState {
    public static EditState instance;
    public final ArrayList fxs;
    public final ArrayList videoClips;
    public final ArrayList audioClips;
    public final ArrayList captions;
    public ArrayList clips;

    public BlurParams selectedItem;

    public EditState() {
        this.clips = new ArrayList();
        this.videoClips = new ArrayList<>();
        this.audioClips = new ArrayList<>();
        this.captions = new ArrayList<>();
        this.fxs = new ArrayList();
        NvsVideoResolution videoResolution = new NvsVideoResolution();
    }

    public static EditState getInstance() {
        if(instance == null) {
            synchronized(EditState.class) {
                if(instance == null) {
                    EditState instance = new EditState();
                    EditState.instance = instance;
                }
            }
        }
        return instance;
    }
}
