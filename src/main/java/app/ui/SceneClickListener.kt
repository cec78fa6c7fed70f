package app.ui

/**
 * What a timeline cell is handed to answer taps on its scene (transition) handles.
 */
interface SceneClickListener
