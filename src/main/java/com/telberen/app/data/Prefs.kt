package com.telberen.app.data

// Türkçe harf katlama: büyük/küçük harf ve aksan farkını yok sayan
// karşılaştırma için metni normalize eder.
fun foldText(s: String): String = s.replace('İ', 'i').replace('I', 'i').lowercase().map {
    // Dotless ı folds to i; İ is swapped before lowercase(), which would otherwise produce i plus
    // a combining dot.
    when (it) { 'ı' -> 'i'; 'ç' -> 'c'; 'ğ' -> 'g'; 'ö' -> 'o'; 'ş' -> 's'; 'ü' -> 'u'; 'î' -> 'i'; 'â' -> 'a'; 'û' -> 'u'; else -> it }
}.joinToString("")

// Kaynak filtresi: premium kullanıcıda reklamlar (sponsored) gizlenir; diğer
// haberler engellenen kaynak adlarıyla harf katlamalı karşılaştırılarak süzülür.
@JvmName("visibleForList")
fun visibleFor(list: List<News>, premium: Boolean, prefs: SourcePrefs) = list.visibleFor(premium, prefs)

fun List<News>.visibleFor(premium: Boolean, prefs: SourcePrefs): List<News> {
    val eff = prefs.effective(premium)
    val blocked = eff.blocked.map { foldText(it) }.toSet()
    return filter { n ->
        when {
            // Sponsored items ignore the blocked list: shown only to non-premium users.
            n.sponsored -> !premium
            blocked.isEmpty() -> true
            else -> n.sourceName?.let { foldText(it.trim()) !in blocked } ?: true
        }
    }
}
