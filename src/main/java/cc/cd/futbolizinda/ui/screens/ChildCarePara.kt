/*
 * Supplies, in Tajik, the children's notice: the service is not meant for children under 13, and
 * accounts reported as theirs are deleted.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ChildCarePara() = Para(
    "Хидмат барои кӯдакони то 13-сола пешбинӣ нашудааст ва мо қасдан маълумоти онҳоро ҷамъ намекунем. Агар гумон кунед, ки кӯдак ҳисоб сохтааст — ба мо нависед, нест мекунем."
)
