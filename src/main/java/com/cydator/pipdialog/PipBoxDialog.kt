/*
 * A dialog built from the "gamehelper_pip_box_dialog" layout. Its "guide" view opens a
 * PipGuideDialog, and its "open" view launches the game helper and closes the dialog. When
 * PipManager.config has a brandImage, that file is decoded into the brand view. Every dismissal is
 * reported to the static panelListener.
 */
package com.cydator.pipdialog

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import com.cydator.view.ViewLocator
import com.cydator.helper.GameHelperUtils
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener
import com.cydator.pip.PipManager
import com.cydator.base.BaseBoxDialog

class PipBoxDialog : BaseBoxDialog() {
    companion object {
        /**
         * Shared by all instances. When it is null, dismissals are not reported.
         */
        @JvmField
        var panelListener: GmtBoxViewListener? = null
        private fun onOpenClick(dialog: PipBoxDialog, view: View) {
            // activity!! throws if the click arrives after the dialog has left its activity.
            GameHelperUtils.openGameHelper(dialog.activity!!)
            dialog.dismissAllowingStateLoss()
        }
        private fun onGuideClick(dialog: PipBoxDialog, view: View) {
            // This dialog stays open beneath the guide.
            PipGuideDialog().show(dialog.activity!!.getFragmentManager(), "pip_guide")
        }
    }
    override fun getLayoutName(): String {
        return "gamehelper_pip_box_dialog"
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        // Runs after the base class has finished its own dismiss handling.
        panelListener?.onPanelDismiss()
    }

    override fun bindViews() {
        // view!! requires bindViews to run only after the dialog's view exists.
        val guide = ViewLocator.findView("guide", view!!)
        guide.setOnClickListener { view: View -> onGuideClick(this, view) }
        val open = ViewLocator.findView("open", view!!)
        open.setOnClickListener { view: View -> onOpenClick(this, view) }

        val brandPic = PipManager.config?.brandImage
        if (brandPic != null) {
            val brandImageView = ViewLocator.findView("gamehelper_pip_brand", view!!) as ImageView
            // If the file cannot be decoded, decodeFile returns null and the image view shows
            // nothing.
            brandImageView.setImageBitmap(BitmapFactory.decodeFile(brandPic.path))
        }
    }
}
