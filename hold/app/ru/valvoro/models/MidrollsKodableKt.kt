/*
 * Exposes MidrollsKodable as Midrolls::class.kodable, with a fixed JVM getter name.
 */
@file:JvmName("MidrollsKodableKt")

package ru.valvoro.models

import kotlin.jvm.JvmName
import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@get:JvmName("MidrollsKodable_kodable")
val KClass<Midrolls>.kodable: IKodable<Midrolls>
    get() = MidrollsKodable
