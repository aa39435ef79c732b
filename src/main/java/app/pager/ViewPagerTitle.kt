package app.pager

import androidx.viewpager2.widget.d_2

/**
 * ViewPagerTitle
 *
 * 以给定的 title 与空字符串构造 d_2。
 */
class ViewPagerTitle(title: String) : d_2(title, "")
