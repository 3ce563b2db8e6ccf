/*
 * Builds the player's label/value info rows and passes them to InfoGrid, so only fields that are
 * present are shown.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.network.dto.PlayerDetail
import cc.cd.futbolizinda.network.dto.toFlexDouble

/**
 * listOfNotNull drops each null pair, so a missing field adds no row; a market value of 2500000.9
 * becomes €2500000 because toLong truncates.
 */
@Composable
internal fun LazyItemScope.InfoItem(
    detail: PlayerDetail,
) = InfoGrid(
    listOfNotNull(
        detail.height?.let { "Қад" to "$it см" },
        detail.weight?.let { "Вазн" to "$it кг" },
        detail.foot?.let { "Пойи бартаридошта" to it },
        detail.currentTeam?.name?.let { "Дастаи ҷорӣ" to it },
        detail.marketValue?.toFlexDouble()?.let { "Арзиши бозор" to "€${it.toLong()}" },
        detail.contractUntil?.let { "Шартнома то" to it },
    )
)
