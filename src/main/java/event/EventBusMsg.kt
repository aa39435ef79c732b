package event

/**
 * Base of the app's EventBus messages: a message key and an optional value.
 */
open class EventBusMsg(val message: String, val value: Any?)
