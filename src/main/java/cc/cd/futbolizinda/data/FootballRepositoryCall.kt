package cc.cd.futbolizinda.data

import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Catch order matters: HTTP and I/O failures get their own messages before the generic fallback.
 */
private suspend fun <T> FootballRepository.callApi(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: HttpException) {
    ApiResult.Error(extractErrorMessage(e))
} catch (e: IOException) {
    ApiResult.Error(" Интернетро санҷед.")
} catch (e: CancellationException) {
    // A cancelled caller is not an error: the cancellation goes on up.
    throw e
} catch (e: Exception) {
    ApiResult.Error(e.message ?: "Хатогии номаълум рух дод")
}
