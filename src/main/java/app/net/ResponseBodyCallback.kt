package app.net

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

/**
 * ResponseBodyCallback
 *
 * 将 Retrofit Call 的异步回调结果转发给协程 Continuation。
 *
 * 用途：
 * - 仅在响应为成功（HTTP 2xx）且 body 非 null 时返回 Result.success(body)。
 * - 若响应码非 2xx，则返回 Result.failure(HttpException(response))。
 * - 若 body 为 null，通过请求上的 Invocation 标签获取调用方法，
 *   生成详细错误消息并封装为 KotlinNullPointerException 失败返回。
 * - onFailure 仅转发底层异常，不做额外包装。
 */
class ResponseBodyCallback(
    private val continuation: CancellableContinuation<Any?>
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // isSuccessful covers codes 200 to 299. A 204 with no body therefore reaches the null
        // branch below, not the HTTP error branch.
        if (response.raw().isSuccessful) {
            val body: Any? = response.body()
            if (body != null) {
                // 正常路径：成功且 body 非 null，直接以 Result.success 回调
                continuation.resumeWith(Result.success(body))
            } else {
                // 声明返回非 null，但实际为 null
                // 利用请求上的 Invocation 标签恢复调用点签名，生成详细异常信息
                val invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method()
                // The message names the service method, for example "Response from Api.getX was
                // null".
                val e = KotlinNullPointerException(
                    "Response from " +
                        method.declaringClass.name +
                        '.' +
                        method.name +
                        " was null but response body type was declared as non-null"
                )
                continuation.resumeWith(Result.failure(e))
            }
        } else {
            // 非 2xx：构造 HttpException，让上层统一做错误分支处理
            continuation.resumeWith(Result.failure(HttpException(response)))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // 直接透传底层异常
        continuation.resumeWith(Result.failure(t))
    }
}
