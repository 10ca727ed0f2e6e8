/*
 * Supplies a lazy list item showing a full-width button that asks the view model for ten more
 * entries. Its remembered click lambda sends the current count and filter, plus a callback that
 * raises the shared count by ten.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class MoreButtonItem(
    private val vm: MainViewModel,
    private val countState: MutableState<Int>,
    private val filterState: MutableState<String>,
    private val loadingMoreState: State<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        // Reading the value during composition makes the button recompose when the loading flag
        // changes.
        val loadingMore = loadingMoreState.value
        MoreButton(
            loading = loadingMore,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            onClick = remember(vm, countState, filterState) { showMoreClicked(vm, countState, filterState) }
        )

    }

    private fun showMoreClicked(
        vm: MainViewModel,
        countState: MutableState<Int>,
        filterState: MutableState<String>
    ): () -> Unit {
        return {
            // Example: with count 20, this passes 20 and 10, and the callback sets count to 30.
            vm.showMore(
                countState.value,
                10,
                filterState.value
            ) { countState.value = countState.value + 10 }
        }
    }


}
