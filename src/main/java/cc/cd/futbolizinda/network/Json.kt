package cc.cd.futbolizinda.network

import kotlinx.serialization.json.Json

/**
 * Shared lenient JSON: unknown keys are skipped, nulls for non-null fields fall back to defaults,
 * and null fields are left out when encoding.
 */
val appJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    explicitNulls = false
}
