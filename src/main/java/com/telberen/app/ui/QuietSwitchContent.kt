/*
 * Renders a switch for the quiet-hours enabled flag and reports each toggle to the view model.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telberen.app.data.Store

private class QuietSwitchContent(
    private val vm: MainViewModel,
    private val quiet: State<Store.Quiet>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val enabled = quiet.value.enabled
        // Copies the value read at click time, so only enabled changes and the other quiet
        // settings stay as they are.
        BrandSwitch(enabled, { vm.setQuiet(quiet.value.copy(enabled = it)) })
    }
}

@Composable
fun QuietHoursContent(vm: MainViewModel, quiet: State<Store.Quiet>) = QuietSwitchContent(vm, quiet)()
