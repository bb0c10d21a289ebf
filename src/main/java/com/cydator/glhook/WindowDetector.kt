package com.cydator.glhook

import android.opengl.GLSurfaceView
import android.view.SurfaceView

object WindowDetector {
    /** True for a surface view of an engine's own, not a GLSurfaceView: its fields are found by features. */
    fun isDetected(view: Any): Boolean {
        return view is SurfaceView && view !is GLSurfaceView
    }
}
