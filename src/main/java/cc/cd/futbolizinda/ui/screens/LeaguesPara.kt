/*
 * Supplies, in Tajik, the help paragraph on league coverage. The «Бозиҳо» and «Имрӯза» pages show
 * nine main competitions first, and the «Лигаҳои иловагӣ» button opens more than 70 others.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * League names and counts are fixed text rather than data, so they must be edited here by hand.
 */
@Composable
internal fun ColumnScope.LeaguesPara() = Para(
    "Дар саҳифаҳои «Бозиҳо» ва «Имрӯза» пеш аз ҳама бозиҳои 9 лига ва мусобиқаи асосӣ пешниҳод мешаванд: Премер-лигаи Англия, Ла Лигаи Испания, Серия А-и Италия, Бундеслигаи Олмон, Лигаи 1-и Фаронса, Эредивизии Нидерланд, Лигаи Португалия, Лигаи қаҳрамонҳои Аврупо ва Лигаи Аврупо. Барои дидани мусобиқаҳои бештар тугмаи «Лигаҳои иловагӣ»-ро пахш кунед. Бо ин роҳ маълумоти зиёда аз 70 лига ва мусобиқаи дигар, аз ҷумла бозиҳои Осиё, Африқо, Амрико ва ҷомҳои кишварҳои гуногун, кушода мешавад. Ин тартиб ба шумо имкон медиҳад, ки аввал мусобиқаҳои асосиро бубинед ва ҳангоми зарурат рӯйхатро васеъ кунед."
)
