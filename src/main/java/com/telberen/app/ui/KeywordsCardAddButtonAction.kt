/*
 * Works like KeywordsCardAddAction: it forwards its captured values to keywordsCardAdd.
 * KeywordsCardButtonContent remembers one instance for the button's bounce click. As both a
 * FunctionReferenceImpl and a Function0, it passes the casts made there, first to KFunction and
 * then to () -> Unit.
 */
package com.telberen.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Function reference to the card's local "add" function, used by the "Ekle" button
internal class KeywordsCardAddButtonAction(
    internal val keywords: List<String>,
    internal val onChange: (List<String>) -> Unit,
    internal val text: MutableState<String>,
    internal val error: MutableState<String?>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "add",
    "KeywordsCard\$add(Ljava/util/List;Lkotlin/jvm/functions/Function1;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0,
), Function0<Any?> {

    override fun invoke() {
        keywordsCardAdd(keywords, onChange, text, error)
    }
}
