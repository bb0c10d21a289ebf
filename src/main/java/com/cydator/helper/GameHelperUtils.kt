package com.cydator.helper

import android.app.Activity
import android.app.PictureInPictureParams

object GameHelperUtils {
    /** Opens the game helper: the game's activity goes into picture-in-picture mode. */
    fun openGameHelper(activity: Activity) {
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }
}
