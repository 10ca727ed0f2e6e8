/*
 * Renders a switch that shows the notifications flag and sends each toggle to the view model.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class NotificationsSwitchContent(
    private val vm: MainViewModel,
    private val notify: State<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        BrandSwitch(notify.value, { vm.setNotifications(it) })
    }
}

/**
 * Builds a new wrapper on each call and invokes it at once in the current composition.
 */
@Composable
fun NotifyToggleContent(vm: MainViewModel, notify: State<Boolean>) = NotificationsSwitchContent(vm, notify)()
