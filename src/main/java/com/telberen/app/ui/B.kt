package com.telberen.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Geçerli marka renklerine kısa erişim (B.c.x). */
object B {
    val c: BrandColors
        /**
         * A read-only composable getter, so it works only inside composition and returns the
         * nearest LocalBrand.
         */
        @Composable @ReadOnlyComposable get() = LocalBrand.current
}
