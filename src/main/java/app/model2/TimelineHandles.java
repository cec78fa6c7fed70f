/*
 * Static slots holding one timeline and its video track for shared access.
 */
package app.model2;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

public abstract class TimelineHandles {
    public static NvsTimeline timeline;
    public static NvsVideoTrack videoTrack;
}
