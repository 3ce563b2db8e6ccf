package cc.cd.futbolizinda.data

/** Состояние загрузки для экрана. */
sealed class ApiResult<out T> {
    /**
     * Loading and Error use Nothing, so through covariance they fit any ApiResult<T>.
     */
    object Loading : ApiResult<Nothing>()
    data class Success<T>(val data: T) : ApiResult<T>()
    /** code keeps the HTTP status where there is one, such as 401. */
    data class Error(val message: String, val code: Int? = null) : ApiResult<Nothing>()
}
