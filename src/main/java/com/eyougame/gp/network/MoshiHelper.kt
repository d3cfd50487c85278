/*
 * One shared Moshi that reads Kotlin classes by reflection, so constructor defaults fill missing
 * fields, plus a token that captures generic types.
 */
package com.eyougame.gp.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MoshiHelper {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /** `object : TypeToken<T>() {}.type` gives the type T, generics included. */
    abstract class TypeToken<T> {
        // Works only in an anonymous subclass, whose superclass's first type argument is the type
        // read.
        val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }
}
