/*
 * Finds, by reflection, the class of a surface view that holds a GL thread field and a detached
 * flag, then passes that class's onAttachedToWindow and onDetachedFromWindow methods, with hooks
 * built from those fields, to Pine.a. installHook picks one of two paths from
 * WindowDetector.isDetected. One path searches the view's own class chain by field shape, using
 * findSurfaceViewClass and findDetachedField. The other resolves the fixed names mGLThread and
 * mDetached on GLSurfaceView through findFieldByName. hookGlSurfaceView records each class in the
 * shared hookedClasses set so that repeat calls do nothing. Failures are logged under the "sg" tag
 * and never thrown.
 */
package com.cydator.glhook

import android.opengl.GLSurfaceView
import android.os.Build
import android.util.Log
import com.cydator.reflect.FieldReflect
import top.canyie.pine.Pine
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object GlSurfaceViewHook {
    /**
     * Classes already handled by hookGlSurfaceView, in insertion order. Every read and write
     * synchronizes on the set itself.
     */
    @JvmField
    val hookedClasses: MutableSet<Class<*>> = LinkedHashSet()

    /**
     * The outer catch takes Throwable, so reflection or hooking errors never reach the caller.
     */
    fun installHook(surfaceView: Any) {
        try {
            if (WindowDetector.isDetected(surfaceView)) {
                // LayaSurfaceView: 类名不匹配, 用特征匹配
                // 特征: 有 Thread 类型字段 (mGLThread) + 有 boolean 类型字段 (mDetached)
                val layaSurfaceViewClass = findSurfaceViewClass(surfaceView)
                if (layaSurfaceViewClass != null) {
                    // Picks the first declared field whose type is Thread or a subclass, and makes
                    // it accessible so the hook can read it later.
                    val layaGlThreadField = layaSurfaceViewClass.declaredFields
                        .firstOrNull { Thread::class.java.isAssignableFrom(it.type) }
                        ?.also { it.isAccessible = true }
                    val layaDetachedField = findDetachedField(layaSurfaceViewClass, surfaceView)
                    if (layaGlThreadField != null && layaDetachedField != null) {
                        hookGlSurfaceView(layaSurfaceViewClass, layaGlThreadField, layaDetachedField)
                    } else {
                        Log.e(
                            "sg",
                            "why glThreadField or detachedField is null? $layaGlThreadField, $layaDetachedField"
                        )
                    }
                } else {
                    Log.e("sg", "why layaSurfaceView is null")
                }
            } else {
                // Android GLSurfaceView: 固定字段名
                var glThreadField: Field? = null
                // The search starts at GLSurfaceView itself, not at the view's runtime class. It
                // climbs superclasses up to Object and stops at the first class that declares
                // mGLThread. A NoSuchFieldException moves the search one level up.
                var c: Class<*>? = GLSurfaceView::class.java
                while (c != null && c != Any::class.java) {
                    try {
                        glThreadField = findFieldByName(c, "mGLThread")
                        break
                    } catch (ignored: NoSuchFieldException) {
                        c = c.superclass
                    }
                }
                var detachedField: Field? = null
                c = GLSurfaceView::class.java
                while (c != null && c != Any::class.java) {
                    try {
                        detachedField = findFieldByName(c, "mDetached")
                        break
                    } catch (ignored: NoSuchFieldException) {
                        c = c.superclass
                    }
                }
                // If either name is found nowhere, nothing is hooked and only a log line remains.
                if (glThreadField == null || detachedField == null) {
                    Log.e("sg", "why android glThreadField or detachedField is null? $glThreadField, $detachedField")
                } else {
                    hookGlSurfaceView(GLSurfaceView::class.java, glThreadField, detachedField)
                }
            }
        } catch (e: Throwable) {
            Log.e("sg", e.message ?: "", e)
        }
    }

    /**
     * 遍历类继承链, 找到包含 Thread 字段和 boolean 字段的父类 (LayaSurfaceView)
     */
    fun findSurfaceViewClass(view: Any): Class<*>? {
        // Example: for a view of class A extending B, if A lacks either declared method, the
        // search moves to B. If B declares both and has a Thread field and a primitive boolean
        // field, B is returned. Reaching Object returns null.
        var c: Class<*>? = view.javaClass
        while (c != null && c != Any::class.java) {
            try {
                // 只考虑自身声明了 onAttachedToWindow 和 onDetachedFromWindow 的类
                c.getDeclaredMethod("onAttachedToWindow")
                c.getDeclaredMethod("onDetachedFromWindow")
            } catch (ignored: NoSuchMethodException) {
                c = c.superclass
                continue
            }
            // 检查是否同时含 Thread + boolean 字段
            val fields = c.declaredFields
            val hasThread = fields.any { Thread::class.java.isAssignableFrom(it.type) }
            // javaPrimitiveType is primitive boolean, so boxed Boolean fields do not count. Static
            // fields count here, unlike in findDetachedField.
            val hasBoolean = fields.any { it.type == Boolean::class.javaPrimitiveType }
            if (hasThread && hasBoolean) return c
            c = c.superclass
        }
        return null
    }

    /**
     * 在类中查找 detached 字段: 唯一的非静态 boolean 字段, 或多个中在该实例上唯一为 false 的字段
     */
    fun findDetachedField(clazz: Class<*>, instance: Any): Field? {
        // Example: with mDetached=false and mSizeChanged=true, only mDetached is false, so it is
        // returned. If both are false, or neither is, the result is null.
        val booleanFields = clazz.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && it.type == Boolean::class.javaPrimitiveType }
            .onEach { it.isAccessible = true }

        if (booleanFields.size == 1) return booleanFields[0]
        if (booleanFields.isEmpty()) {
            Log.d("sg", "findDetachedField failed: no boolean fields in ${clazz.name}")
            return null
        }

        // 多个 boolean: 逐实例测试, detached 字段应为 false (窗口未分离)
        val falseFields = booleanFields.filter {
            // A field whose read throws counts as not false, so it drops out of the candidates.
            try { !it.getBoolean(instance) } catch (e: Exception) {
                Log.d("sg", "findDetachedField read ${it.name} failed: ${e.message}")
                false
            }
        }

        return if (falseFields.size == 1) {
            falseFields[0]
        } else {
            Log.d("sg", "findDetachedField failed: ${clazz.name} booleanFields=${booleanFields.joinToString { it.name }}, falseFieldCount=${falseFields.size}")
            null
        }
    }

    /**
     * First tries getDeclaredField. On API 28 and later it falls back to matching by name in
     * FieldReflect.getInstanceFields. Any failure there, including no match, is logged, and the
     * original NoSuchFieldException is rethrown.
     */
    fun findFieldByName(c: Class<*>, name: String): Field {
        try {
            return c.getDeclaredField(name).also { it.isAccessible = true }
        } catch (e: NoSuchFieldException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    return FieldReflect.getInstanceFields(c)
                        .firstOrNull { it.name == name }
                        ?.also { it.isAccessible = true }
                        ?: throw e
                } catch (t: Throwable) {
                    Log.d("sg", "findFieldInClassWithTryHiddenApiByPass failed: ${c.name}.$name", t)
                }
            }
            throw e
        }
    }

    fun hookGlSurfaceView(c: Class<*>, glThreadField: Field, detachedField: Field) {
        synchronized(hookedClasses) {
            // The check and the add share one lock, so when callers race on the same class only
            // the first one continues.
            if (!hookedClasses.add(c)) return
        }
        try {
            // getDeclaredMethod finds only methods that c declares itself. The Laya path already
            // required both to exist.
            Pine.a(c.getDeclaredMethod("onAttachedToWindow"), AttachHook(detachedField))
            Pine.a(c.getDeclaredMethod("onDetachedFromWindow"), DetachHook(glThreadField, detachedField))
        } catch (e: Exception) {
            synchronized(hookedClasses) {
                // Removing c lets a later installHook call try this class again.
                hookedClasses.remove(c)
            }
            Log.d("sg", "hookGlSurfaceView: ", e)
        }
    }
}
