/*
 * Holds a full-time home and away score as nullable strings read through FlexibleStringSerializer,
 * with integer views derived by toFlexInt.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ScoreFullTime(
    @Serializable(with = FlexibleStringSerializer::class) val home: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val away: String? = null,
) {
    /**
     * A custom getter, so the value is recomputed from the string on every access and is never
     * stored.
     */
    val homeInt: Int? get() = home.toFlexInt()
    val awayInt: Int? get() = away.toFlexInt()
}
