/*
 * Maps each theme choice to its AppCompatDelegate night-mode constant in code, plus a lowercase
 * text label.
 */
package com.drasavel.answer.theme

import androidx.appcompat.app.AppCompatDelegate

/** 主题模式，与 AppCompatDelegate 常量一一对应。 */
enum class ThemeMode(val code: Int, val label: String) {
    SYSTEM(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "system"),
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO, "light"),
    DARK(AppCompatDelegate.MODE_NIGHT_YES, "dark")
}
