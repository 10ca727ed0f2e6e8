package com.telberen.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A small badge: a circle containing a glyph.
@Composable
private fun Badge(glyph: String, bg: Color, size: Int = 120) {
    Box(
        Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        // The glyph scales with the badge: the default 120 gives 31.2sp.
        Txt(glyph, TextStyle(fontFamily = Geist, fontWeight = FontWeight.Bold, fontSize = (size * 0.26f).sp, color = Color(0xFF2B2148)))
    }
}

@Composable
private fun Welcome(onNext: () -> Unit, onSignIn: () -> Unit) {
    val wave = rememberInfiniteTransition(label = "wave")
    // One full 0–360 turn every 6000 ms (60 per second); linear easing with Restart keeps the
    // speed constant across the jump back to 0.
    val wavePhase by wave.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(6000, easing = LinearEasing), RepeatMode.Restart),
        label = "wavePhase"
    )
    Column(
        Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(72.dp))
        BobbingMascot(Modifier)
        Spacer(Modifier.height(22.dp))
        Row(Modifier.clip(CircleShape).background(PrimaryDim).padding(horizontal = 12.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            Txt("\uD83D\uDC4B", Type.small)
            Spacer(Modifier.width(6.dp))
            Txt("Merhaba!", Type.small.copy(color = PrimaryDeep, fontWeight = FontWeight.SemiBold))
        }
        Spacer(Modifier.height(12.dp))
        Txt(
            "Sana iyi davranan biri\nvar.", Type.h1, Modifier,
            B.c.ink, TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        Txt(
            "İnsanlara çağrıştırınca bir şey ya da biri değil.", Type.body,
            Modifier, B.c.muted, TextAlign.Center, lineSpacing = 2f
        )
        // The weighted spacer absorbs all leftover height, so the button group sits at the bottom
        // and SpaceBetween has no free space left to spread.
        Spacer(Modifier.weight(1f))
        PrimaryButton("Başla", Modifier.fillMaxWidth(), onClick = onNext)
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The two trailing spaces keep this text apart from the link.
            Txt("Zaten bir hesabın var mı?  ", Type.small.copy(color = B.c.muted))
            // clip comes before clickable so the press ripple stays rounded, and padding comes
            // after it so the 4dp around the text is part of the tap area.
            Txt("Giriş yap", Type.small.copy(color = PrimaryDeep), Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onSignIn).padding(4.dp))
        }
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
internal fun GenderStep(gender: String?, onGender: (String) -> Unit, onNext: () -> Unit) {
    Column(
        Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 30.dp, bottom = 20.dp)
    ) {
        // The stagger order runs 0 for this line, 1 to 4 for the options, then 6 for the button.
        Txt(
            "İstersen belirtmeyebilirsin.", Type.body,
            Modifier.padding(bottom = 18.dp).staggered(0), B.c.muted
        )
        // Stored gender code paired with its display label.
        listOf(
            "kadin" to "Kadın",
            "erkek" to "Erkek",
            "diger" to "Diğer",
            "belirtmek-istemiyorum" to "Belirtmek istemiyorum"
        ).forEachIndexed { index, (code, label) ->
            OptionRow(label, gender == code, Modifier.padding(bottom = 12.dp).staggered(index + 1)) { onGender(code) }
        }
        Spacer(Modifier.weight(1f))
        // The third argument enables the button only once a gender is set; a stored code outside
        // the list below still enables it while no row shows as selected.
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(6), gender != null, onNext)
    }
}
