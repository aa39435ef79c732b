package app.bundle

import android.os.Bundle
import android.os.IBinder

/**
 * 将一个 IBinder 放入 Bundle。
 *
 * 说明：
 * 直接转发到 Bundle.putBinder(key, binder)，key 与 binder 不在此处做校验。
 */
fun Bundle.putBinder(key: String, binder: IBinder?) {
    // A member function wins over an extension with the same signature, so this calls Bundle's own
    // putBinder and does not recurse.
    this.putBinder(key, binder)
}
