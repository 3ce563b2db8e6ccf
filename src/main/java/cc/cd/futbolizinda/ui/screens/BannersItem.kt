/*
 * Wraps the banner list and loaded-flag State holders as a lazy-list item that passes their
 * current values to BannerSlider.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import cc.cd.futbolizinda.network.dto.BannerItem

internal class BannersItem(
    private val banners: State<List<BannerItem>>,
    private val bannersLoaded: State<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Reading both values here ties this item's recomposition to either state changing.
        BannerSlider(
            banners.value,
            bannersLoaded.value,
        )
    }
}
