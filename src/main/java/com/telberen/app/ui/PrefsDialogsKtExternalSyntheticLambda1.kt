package com.telberen.app.ui

import androidx.compose.runtime.Composer

class PrefsDialogsKtExternalSyntheticLambda1(
    val `f$0`: List<*>,
    val `f$1`: Boolean,
    val `f$2`: Function1<*, *>,
    val `f$3`: Function0<*>,
    val `f$4`: Function0<*>,
    val `f$5`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Casts the first argument to Composer and the second to Int; any other type throws
     * ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return PrefsDialogsKt.`$r8$lambda$mvKiUdZnGOYQBe4ajnS1UIGSCFE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, o as Composer, o1 as Int)
    }
}
