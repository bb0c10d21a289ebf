package com.cydator.glhook

import top.canyie.pine.Pine
import top.canyie.pine.callback.MethodHook
import java.lang.reflect.Field

/** Keeps the GL thread out of its field while onDetachedFromWindow runs, so that it is not stopped. */
class DetachHook(private val glThreadField: Field, private val detachedField: Field) : MethodHook() {
    override fun beforeCall(callFrame: Pine.CallFrame) {
        callFrame.extra = glThreadField.get(callFrame.thisObject)
        glThreadField.set(callFrame.thisObject, null)
    }

    override fun afterCall(callFrame: Pine.CallFrame) {
        glThreadField.set(callFrame.thisObject, callFrame.extra)
        detachedField.setBoolean(callFrame.thisObject, true)
    }
}

/** While the kept GL thread runs, onAttachedToWindow sees the view attached and starts no second one. */
class AttachHook(private val detachedField: Field) : MethodHook() {
    override fun beforeCall(callFrame: Pine.CallFrame) {
        val glThread = detachedField.declaringClass.declaredFields
            .firstOrNull { Thread::class.java.isAssignableFrom(it.type) }
            ?.also { it.isAccessible = true }
            ?.get(callFrame.thisObject) as Thread?
        if (glThread != null && glThread.isAlive) {
            detachedField.setBoolean(callFrame.thisObject, false)
        }
    }
}
