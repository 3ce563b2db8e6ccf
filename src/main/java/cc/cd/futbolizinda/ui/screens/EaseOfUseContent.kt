/*
 * Defines column content made of five Bullet calls, each given a fixed text, null and true;
 * EaseOfUseItem passes this lambda to InfoSection as its body.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Bullets render in call order inside the caller's ColumnScope, so moving these lines reorders
 * the list on screen; every call shares the same last two arguments.
 */
internal val EaseOfUseContent: @Composable ColumnScope.() -> Unit = {
    Bullet("Маълумот бо забони тоҷикӣ — номи дастаҳо, бозигарон, ҳолати вохӯрӣ ва рӯйдодҳои бозӣ бо забони фаҳмо нишон дода мешаванд.", null, true)
    Bullet("Навсозии худкори маълумот — натиҷаҳо ва ҷадвалҳо дар барнома нав мешаванд, то шумо аз тағйироти бозӣ бохабар бошед.", null, true)
    Bullet("Тарҳи сода ва сабук — бахшҳо равшан ҷойгир шудаанд, то маълумоти лозимаро осон пайдо кунед ва барномаро дар телефонҳои оддӣ низ истифода баред.", null, true)
    Bullet("Таваҷҷуҳи бештар ба футбол — набудани баннерҳои халалрасон ба шумо имкон медиҳад, ки маълумотро бо осонӣ хонед ва бозиҳоро пайгирӣ кунед.", null, true)
    Bullet("Роҳҳои гуногуни дастрасӣ — сомона ё барномаи мобилиро интихоб кунед ва футболро ба тарзи барои худ қулай пайгирӣ намоед.", null, true)
}
