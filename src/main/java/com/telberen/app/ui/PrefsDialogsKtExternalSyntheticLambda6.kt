package com.telberen.app.ui

import androidx.compose.runtime.Composer

class PrefsDialogsKtExternalSyntheticLambda6(
    val `f$0`: String,
    val `f$1`: String,
    val `f$2`: List<*>,
    val `f$3`: List<*>,
    val `f$4`: List<*>,
    val `f$5`: Boolean,
    val `f$6`: Function1<*, *>,
    val `f$7`: Function0<*>,
    val `f$8`: Function0<*>,
    val `f$9`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Forwards the ten captured values plus the Composer and Int arguments; a wrong argument type
     * throws ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return PrefsDialogsKt.`$r8$lambda$X7DXaqSdckjgy484gnCkWjPu6YI`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, o as Composer, o1 as Int)
    }
}
