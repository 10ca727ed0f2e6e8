package com.telberen.app.ui

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Welcome step: the headline, the list of benefits, the primary button and the login link.
@Composable private fun WelcomeStep(onNext: () -> Unit, onLogin: () -> Unit) = Column(
    Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 34.dp, bottom = 20.dp),
    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Txt("İlgilendiğin haberler, anında cebinde.", Type.display.copy(fontSize = 26.sp, lineHeight = 33.sp),
        Modifier.staggered(2))
    Spacer(Modifier.height(22.dp))
    // Rows take staggered indices 3 to 5 through i + 3, between the headline's 2 and the button's
    // 6; a fourth line would share index 6 with the button unless the later indices move up.
    listOf("Seçtiğin konulardan anlık bildirim", "Ana ekranında son haberleri gösteren widget",
        "Üyelik ve şifre yok").forEachIndexed { i, line ->
        Row(Modifier.padding(bottom = 14.dp).staggered(i + 3), verticalAlignment = Alignment.CenterVertically) {
            // An 8 dp brand-coloured circle serves as the bullet, with the text 14 dp after it.
            Box(Modifier.size(8.dp).clip(CircleShape).background(B.c.brand))
            Txt(line, Type.body, Modifier.padding(start = 14.dp))
        }
    }
    // Takes all leftover height, so the button, login link and note sit at the bottom while the
    // headline and list stay at the top.
    Spacer(Modifier.weight(1f))
    PrimaryButton("Başlayalım", Modifier.fillMaxWidth().staggered(6), onClick = onNext)
    Txt("Zaten hesabım var · Giriş yap", Type.title.copy(fontSize = 15.sp),
        Modifier.fillMaxWidth().padding(top = 16.dp).bounceClick(onClick = onLogin).staggered(7),
        B.c.brand, textAlign = TextAlign.Center)
    Txt("Hesap isteğe bağlıdır. Adın, yaşın ve cinsiyetin yalnızca sana uygun haberleri seçmek için kullanılır.",
        Type.small.copy(fontSize = 12.sp),
        Modifier.fillMaxWidth().padding(top = 12.dp).staggered(8), B.c.muted, textAlign = TextAlign.Center)
}
