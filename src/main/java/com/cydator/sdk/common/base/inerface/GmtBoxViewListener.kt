package com.cydator.sdk.common.base.inerface

/** The game's listener for the box's panel. */
interface GmtBoxViewListener {
    fun onPanelDismiss()
}
