/*
 * Exposes HssAdModelKodable as a kodable() extension on HssAdModel's class, and JvmName gives it a
 * distinct JVM name.
 */
package ru.valvoro.models

import kotlin.jvm.JvmName
import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable

@JvmName("HssAdModelKodable_kodable")
inline fun KClass<HssAdModel>.kodable(): IKodable<HssAdModel> = HssAdModelKodable
