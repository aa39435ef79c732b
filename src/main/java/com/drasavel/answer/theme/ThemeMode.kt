package com.drasavel.answer.theme

/** 主题模式，与 AppCompatDelegate 常量一一对应。 */
enum class ThemeMode(val code: Int, val label: String) {
    /**
     * Each code must equal its AppCompatDelegate night-mode constant; changing one breaks that
     * mapping.
     */
    SYSTEM(-1, "system"),// MODE_NIGHT_FOLLOW_SYSTEM
    LIGHT(1, "light"),  // MODE_NIGHT_NO
    DARK(2, "dark")     // MODE_NIGHT_YES
}
