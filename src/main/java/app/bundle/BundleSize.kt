package app.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

/**
 * 将一个 Size 对象放入 Bundle。
 */
fun Bundle.putSize(key: String, size: Size?) {
    // Bundle's member putSize takes precedence over this extension, so the call forwards rather
    // than recursing.
    this.putSize(key, size)
}

/**
 * 将一个 SizeF 对象放入 Bundle。
 */
fun Bundle.putSizeF(key: String, sizeF: SizeF?) {
    this.putSizeF(key, sizeF)
}
