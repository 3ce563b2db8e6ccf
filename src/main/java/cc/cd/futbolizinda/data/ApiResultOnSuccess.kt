/*
 * Runs action only on Success and returns the same result for chaining.
 */
package cc.cd.futbolizinda.data

inline fun <T> ApiResult<T>.onSuccess(action: (T) -> Unit): ApiResult<T> {
    if (this is ApiResult.Success) action(data)
    return this
}
