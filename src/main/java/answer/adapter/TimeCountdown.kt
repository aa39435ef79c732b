/*
 * Shows a countdown in textView, updated every 10 ms as hours:minutes:seconds:hundredths, and asks
 * the adapter's viewModel to fetch products again when it ends.
 */
package answer.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView
import com.drasavel.answer.adapter.ProductsAdapter

class TimeCountdown (time: Long,private val textView: TextView,private val adapter: ProductsAdapter) : CountDownTimer(time, 10) {
    @SuppressLint("StringFormatInvalid")
    override fun onTick(millisUntilFinished: Long) {
        if (millisUntilFinished >= 1L) {
            // 按小时、分钟、秒和毫秒拆分时间
            val hours: Long = millisUntilFinished/(60*60*1000)
            val minutes: Long = millisUntilFinished%(60*60*1000)/(60*1000)
            val seconds: Long = millisUntilFinished%(60*1000)/1000
            // The last field is hundredths. For example, 3,723,456 ms left gives 1 h, 2 min, 3 s
            // and 456 / 10 = 45, shown as "01:02:03:45".
            val milliseconds: Long= millisUntilFinished % 1000 /10
            textView.text = String.format("%02d:%02d:%02d:%02d",hours,minutes,seconds,milliseconds)
        }
    }

    override fun onFinish() {
        // When the countdown ends, the products are loaded again.
        adapter.viewModel.fetchProducts(null)
    }
}
