package ui.login

import event.EventBusMsg

/**
 * Passes the key "login_out" and null to the EventBusMsg constructor.
 */
class LoginOutTrigger : EventBusMsg("login_out", null) {
}
