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
        @Suppress("UNCHECKED_CAST")
        return (o as Composer).runComposable(`f$9` or 1) { SourcesDialog(`f$0`, `f$1`, `f$2` as List<String>, `f$3` as List<String>, `f$4` as List<String>, `f$5`, `f$6` as (List<String>) -> Unit, `f$7` as () -> Unit, `f$8` as () -> Unit) }
    }
}
