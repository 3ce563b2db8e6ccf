/*
 * Holds one squad player decoded with kotlinx.serialization; every field is nullable with a null
 * default, so keys missing from the input decode as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Only shirtNumber is decoded through FlexibleStringSerializer; all other fields use the default
 * serializers.
 */
@Serializable
data class SquadPlayer(
    val id: String? = null,
    val name: String? = null,
    val position: String? = null,
    val specificPosition: String? = null,
    val groupPosition: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val shirtNumber: String? = null,
    val nationality: String? = null,
    val photo: String? = null
)
