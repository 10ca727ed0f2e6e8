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
        @Suppress("UNCHECKED_CAST")
        return (o as Composer).runComposable(`f$5` or 1) { KeywordsDialog(`f$0` as List<String>, `f$1`, `f$2` as (List<String>) -> Unit, `f$3` as () -> Unit, `f$4` as () -> Unit) }
    }
}
