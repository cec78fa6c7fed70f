/*
 * Receives a filter config, a filter-changed flag and a nullable intensity-changed Boolean.
 */
package app.editor2;

import com.syvavan.clip.module.bean.FilterConfig;

public interface OnFilterConfigListener {
    void onFilterConfig(FilterConfig filterConfig, boolean isFilterChanged, Boolean isIntensityChanged);
}
