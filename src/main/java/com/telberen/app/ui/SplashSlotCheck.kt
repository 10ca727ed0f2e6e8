/*
 * Reports whether the first entry of firstAdSlots appears among the settled ids.
 */
package com.telberen.app.ui

suspend fun isFirstSlotSettled(ids: Set<Int>): Boolean =
    ids.contains(firstAdSlots.first())
