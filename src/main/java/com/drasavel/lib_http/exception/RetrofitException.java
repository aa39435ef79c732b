/*
 * Classifies a failure from a Retrofit call into a ResponseThrowable carrying a numeric status and
 * a short Chinese message. HTTP errors are checked first, then parse, connection and SSL failures
 * by exception type, and anything else is UNKNOWN. For three HTTP codes, the error body is read,
 * and if it looks like JSON, its ResponseObject status replaces HTTP_ERROR, so server-defined
 * codes reach NetworkError.
 */
package com.drasavel.lib_http.exception;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.drasavel.lib_http.ResponseObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 描    述：异常处理
 */
public class RetrofitException {

    private static final int UNAUTHORIZED = 401; // 未授权
    private static final int FORBIDDEN = 403; // 服务器拒绝执行
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int LIMIT = 429;  // 调用次数超过限制
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502; // 异常的网关，通常指传输路径中转网关异常
    private static final int SERVICE_UNAVAILABLE = 503; // 服务器端原因宕机、过载或者停机
    private static final int GATEWAY_TIMEOUT = 504; // 响应超时

    /**
     * 将异常转换为 ResponseThrowable
     */
    public static ResponseThrowable retrofitException(Throwable e) {
        if (e instanceof HttpException) {
            //HTTP错误
            ResponseThrowable ex = new ResponseThrowable(e, ERROR.HTTP_ERROR);
            HttpException httpException = (HttpException) e;
            switch (httpException.code()) {
                case UNAUTHORIZED: // 未授权
                case INTERNAL_SERVER_ERROR: // 内部错误
                case LIMIT: // 调用次数超过限制
                    String errorStr = "";
                    try {
                        // errorBody() may be null, and string() consumes the body. Either failure
                        // lands in the catch, which leaves status at HTTP_ERROR and msg null.
                        errorStr = httpException.response().errorBody().string();
                        // This is a cheap JSON check: the text must hold a pair of braces or a
                        // pair of brackets before Gson is tried; plain text skips parsing.
                        if ((errorStr != null) && ((errorStr.contains("{") && errorStr.contains("}")) || (errorStr.contains("[") && errorStr.contains("]")))) {
                            Gson gson = new Gson();
                            ResponseObject error = gson.fromJson(errorStr, ResponseObject.class);
                            if (error != null) {
                                // A zero status is ignored, so ex keeps HTTP_ERROR. For example, a
                                // 401 whose body parses to status 22 ends with ex.status 22, and
                                // NetworkError then shows the login_expire toast.
                                if (error.getStatus() != 0) {
                                    ex.status = error.getStatus();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Codes other than 401, 429 and 500 do not keep the HTTP code; 404 and 503 both
                // end as SERVER_ERROR.
                default:
                    ex.msg = "网络异常";
                    ex.status = ERROR.SERVER_ERROR;
                    break;
            }
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //解析错误
            ResponseThrowable ex = new ResponseThrowable(e, ERROR.PARSE_ERROR);
            ex.msg = "解析错误";
            return ex;
        } else if (e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException) {
            //连接失败
            ResponseThrowable ex = new ResponseThrowable(e, ERROR.NETWORK_ERROR);
            ex.msg = "网络异常";
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            //SSL证书验证失败
            ResponseThrowable ex = new ResponseThrowable(e, ERROR.SSL_ERROR);
            ex.msg = "证书验证失败";
            return ex;
        } else {
            //未知错误
            ResponseThrowable ex = new ResponseThrowable(e, ERROR.UNKNOWN);
            ex.msg = "未知错误";
            return ex;
        }
    }

    /**
     * 约定异常
     */
    public static class ERROR {

        public static final int UNKNOWN = 1000;         // 未知错误
        public static final int PARSE_ERROR = 1001;     // 解析错误
        public static final int NETWORK_ERROR = 1002;   // 网络错误
        public static final int HTTP_ERROR = 1003;      // 协议出错
        public static final int SSL_ERROR = 1005;       // 证书出错
        public static final int SERVER_ERROR = 1006;    // 内部错误

    }

    /**
     * 自定义异常
     */
    public static class ResponseThrowable extends Exception {

        public int status;
        public String msg;

        /**
         * status starts as the category code, and retrofitException may overwrite it afterwards.
         * msg stays null unless a branch sets it. The original exception is kept as the cause.
         */
        public ResponseThrowable(Throwable throwable, int errorNo) {
            super(throwable);
            status = errorNo;
        }
    }

}
