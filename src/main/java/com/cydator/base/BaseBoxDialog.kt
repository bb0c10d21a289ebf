package com.cydator.base

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A box dialog: shows the layout named by [getLayoutName] and binds its views once it exists. */
abstract class BaseBoxDialog : DialogFragment() {
    abstract fun getLayoutName(): String

    abstract fun bindViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = resources.getIdentifier(getLayoutName(), "layout", activity.packageName)
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }
}
