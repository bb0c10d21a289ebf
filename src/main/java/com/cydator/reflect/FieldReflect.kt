package com.cydator.reflect

import java.lang.reflect.Field
import java.lang.reflect.Modifier

object FieldReflect {
    /** The instance fields that the class declares. */
    fun getInstanceFields(c: Class<*>): List<Field> {
        return c.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
    }
}
