package ui.login

import androidx.viewpager2.widget.d_2

/**
 * Passes the key "login_out" and null to the d_2 constructor.
 */
class LoginOutTrigger : d_2("login_out", null) {
}
