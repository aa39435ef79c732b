package event

/**
 * A pay event on the EventBus: action "pay_success", "user_cancel" or "refresh_privilege", with the
 * pay type and order id (or WeChat prepay id) in data when there is one.
 */
class PayStatusEventModel(
    val action: String,
    val data: Any?,
) {

    class PayStatus(
        val payType: Int,
        val orderId: String?
    )
}
