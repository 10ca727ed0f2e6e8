/*
 * Reports a "view" event for the given popup id through HaberApi.
 */
package com.telberen.app.ui

import com.telberen.app.data.HaberApi

private suspend fun popupShown(id: Int) {
    HaberApi.popupEvent(id, "view")
}
