package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a JSON string, number or boolean as its text, so 7, "7" and true all decode.
 * JSON null (and an object or array) decodes as null.
 */
object FlexibleStringSerializer : KSerializer<String?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("cc.cd.futbolizinda.FlexibleString", PrimitiveKind.STRING).nullable

    override fun deserialize(decoder: Decoder): String? {
        // Non-JSON formats only carry plain strings.
        val json = decoder as? JsonDecoder
            ?: return if (decoder.decodeNotNullMark()) decoder.decodeString() else decoder.decodeNull()
        return when (val element = json.decodeJsonElement()) {
            is JsonNull -> null
            is JsonPrimitive -> element.content
            else -> null
        }
    }

    override fun serialize(encoder: Encoder, value: String?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value)
    }
}

// Optional minus sign and the leading run of digits.
private val leadingInt = Regex("^-?\\d+")

/** Leading integer of the text, so "45+2" gives 45 and "90'" gives 90; null when there is none. */
fun String?.toFlexInt(): Int? {
    val text = this?.trim() ?: return null
    return leadingInt.find(text)?.value?.toIntOrNull()
}

/** Decimal value of the text, accepting a comma as the decimal mark ("6,8" gives 6.8). */
fun String?.toFlexDouble(): Double? =
    this?.trim()?.replace(',', '.')?.toDoubleOrNull()
