/*
 * Non-premium callers always get palettes[0]; premium callers get paletteById(id)'s result.
 */
package com.telberen.app.ui

fun paletteFor(id: String, premium: Boolean) = if (premium) paletteById(id) else palettes[0]
