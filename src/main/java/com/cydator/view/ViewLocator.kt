package com.cydator.view

import android.view.View

object ViewLocator {
    /** The view under root whose id has this name. */
    fun findView(name: String, root: View): View {
        return root.findViewById<View>(root.resources.getIdentifier(name, "id", root.context.packageName))!!
    }
}
