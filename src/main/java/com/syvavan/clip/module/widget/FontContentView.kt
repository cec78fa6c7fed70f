/*
 * A FrameLayout subclass whose only constructor is protected and takes no arguments.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.widget.FrameLayout

class FontContentView protected constructor() : FrameLayout(null as Context?)
