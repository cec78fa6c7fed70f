package com.syvavan.clip.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The editor's compile-progress indicator: a plain view in the (hidden) compile overlay. */
class CompileProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs)
