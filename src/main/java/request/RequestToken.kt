package request

/**
 * The identity and sequence number of the latest request; callbacks of older ones compare and drop out.
 */
class RequestToken {
    var token: String? = null
    var sequence: Long = 0
}
