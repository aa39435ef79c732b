package app.net

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * DirectResponseCallback
 *
 * 将 Retrofit Call 的异步回调结果转发给协程 Continuation。
 *
 * 行为要点：
 * - onResponse: 若响应成功（HTTP 2xx），为 Result.success(response.body())（可能为 null）；
 *   否则 Result.failure(HttpException(response))
 * - onFailure: 直接透传异常为 Result.failure(t)
 */
class DirectResponseCallback(
    private val continuation: CancellableContinuation<Any?>
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // 成功时返回 body，否则返回一个 HttpException
        if (response.raw().isSuccessful) {
            // body() may be null here. For example, a 204 resumes with success(null), so callers
            // must accept a null value.
            continuation.resumeWith(Result.success(response.body()))
        } else {
            continuation.resumeWith(Result.failure(HttpException(response)))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWith(Result.failure(t))
    }
}
