/*
 * Lazy-list item that shows ErrorBox with a news result's error message and a retry action that
 * refreshes the view model.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.components.ErrorBox

internal class NewsErrorItem(
    private val n: ApiResult<List<NewsListItem>>,
    private val vm: HomeViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        ErrorBox(
            (n as ApiResult.Error).message,
            vm::refresh,
        )
    }
}
