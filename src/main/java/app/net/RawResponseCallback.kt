package app.net

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * RawResponseCallback
 *
 * 将 Retrofit Call 的异步回调结果转发给协程 Continuation：
 * - 不解析 body，不判断成功/失败，不包装异常
 * - 直接把 Retrofit 返回的 Response 交给调用方（HTTP 是否 2xx 均为 Result.success(response)）
 *
 * 语义要点：
 * - onResponse: 无论 HTTP 是否 2xx，都把 response 原样 resume 为 Result.success(response)
 * - onFailure: 仅转发底层异常为 Result.failure(t)
 */
class RawResponseCallback(
    private val continuation: CancellableContinuation<Any?>
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // 不区分 2xx，不解析 body，不包装异常
        // 调用方需要自行调用 response.body()，处理空体场景
        continuation.resumeWith(Result.success(response))
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // 底层异常原样以失败结果转发
        continuation.resumeWith(Result.failure(t))
    }
}
