/*
 * Shows a toast chosen by status code, and derives that code from a throwable through
 * RetrofitException.retrofitException.
 */
package com.drasavel.lib_http.exception;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.drasavel.answer.R;

public class NetworkError {


    /**
     * 网络错误处理
     */
    public static void error(Context context, int type) {
        switch (type) {
            case RetrofitException.ERROR.PARSE_ERROR://解析异常
            case RetrofitException.ERROR.UNKNOWN://未知错误
            case RetrofitException.ERROR.NETWORK_ERROR://网络错误
            case RetrofitException.ERROR.HTTP_ERROR://http异常
            case RetrofitException.ERROR.SSL_ERROR: //证书验证失败
                ToastUtils.showLong(StringUtils.getString(R.string.please_check_network_connection));
                break;
            // In retrofitException, -1, 22 and 37 can only come from a nonzero status parsed out
            // of an error body. Any value not listed, SERVER_ERROR included, shows no toast.
            case -1:
                ToastUtils.showLong(StringUtils.getString(R.string.system_error));
                break;
            case 22:
            case 37:
                ToastUtils.showLong(StringUtils.getString(R.string.login_expire));
                break;
        }
    }

    /**
     * A ServerException matches no branch of retrofitException, so for it this returns UNKNOWN
     * (1000).
     */
    public static int getErrorStatus(Throwable throwable) {
        RetrofitException.ResponseThrowable exception = RetrofitException.retrofitException(throwable);
        return exception.status;
    }


}
