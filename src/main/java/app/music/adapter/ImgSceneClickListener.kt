package app.music.adapter

import app.ui.SceneClickListener

/**
 * The scene handles' listener of one cell: the adapter and the clip index (position - 1).
 */
class ImgSceneClickListener(val adapter: ImgTimelineAdapter2, val position: Int) : SceneClickListener
