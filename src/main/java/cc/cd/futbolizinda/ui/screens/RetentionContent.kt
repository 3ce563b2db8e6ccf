package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Content of the "Retention and protection" info section. */
internal val RetentionContent: @Composable ColumnScope.() -> Unit = {
    Para(
        "Маълумоти ҳисоб то вақте нигоҳ дошта мешавад, ки ҳисоб вуҷуд дорад. Кодҳои тасдиқ пас аз 10 дақиқа беэътибор мешаванд.",
    )
    Para(
        "Пайвастшавӣ бо HTTPS рамзгузорӣ мешавад, рамзҳо ҳеш карда мешаванд ва дастрасӣ ба сервер маҳдуд аст. Бо вуҷуди ин, ҳеҷ системаи интернетӣ 100% бехатар нест.",
    )
}
