// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): an effect and the
// parameter values set on it (nothing is rendered).
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NvsFx {
    final String name;
    final Map<String, Object> values = new HashMap<>();
    /** Keyframes per parameter: time (µs from the fx's start) to value. */
    final Map<String, TreeMap<Long, Double>> keyframes = new HashMap<>();
    float filterIntensity = 1f;
    float[] region;

    NvsFx(String name) {
        this.name = name;
    }

    public void setFloatVal(String param, double value) {
        values.put(param, value);
    }

    public double getFloatVal(String param) {
        Object value = values.get(param);
        return value instanceof Double ? (Double) value : 0;
    }

    public void setFloatValAtTime(String param, double value, long timeUs) {
        keyframes.computeIfAbsent(param, k -> new TreeMap<>()).put(timeUs, value);
    }

    public void setMenuVal(String param, String value) {
        values.put(param, value);
    }

    public String getMenuVal(String param) {
        Object value = values.get(param);
        return value instanceof String ? (String) value : null;
    }

    public void setStringVal(String param, String value) {
        values.put(param, value);
    }

    public void setColorVal(String param, NvsColor value) {
        values.put(param, value);
    }

    public void setBooleanVal(String param, boolean value) {
        values.put(param, value);
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /** The fx's area (null until set). */
    public float[] getRegion() {
        return region == null ? null : region.clone();
    }

    /** The fx's area: x, y pairs in normalised coordinates. */
    public void setRegion(float[] region) {
        this.region = region == null ? null : region.clone();
    }
}
