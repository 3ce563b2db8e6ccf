package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Only name lacks a default, so decoding fails when JSON omits it.
 */
@Serializable
data class TvChannel(
    /** Slug do canal (opcional). */
    val slug: String? = null,
    /** Nome do canal (obrigatório). */
    val name: String,
    val country: String? = null,
    /** Link do canal. */
    val url: String? = null,
    /** Imagem do canal. */
    val image: String? = null,
)
