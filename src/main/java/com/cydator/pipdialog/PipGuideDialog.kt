package com.cydator.pipdialog

import com.cydator.base.BaseBoxDialog

/** Tells the player how the picture-in-picture helper works. */
class PipGuideDialog : BaseBoxDialog() {
    override fun getLayoutName(): String {
        return "gamehelper_pip_guide_dialog"
    }

    override fun bindViews() {
    }
}
