/*
 * Passes a filter config to a listener and reports that neither the filter nor the intensity
 * changed.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FilterConfig;

public abstract class FilterConfigApplier {


    public static void apply(OnFilterConfigListener listener, FilterConfig config) {
        listener.onFilterConfig(config, false, Boolean.FALSE);
    }
}
