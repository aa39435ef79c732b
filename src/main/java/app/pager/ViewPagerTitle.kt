package app.pager

import event.EventBusMsg

/**
 * ViewPagerTitle
 *
 * 以给定的 title 与空字符串构造 EventBusMsg。
 */
class ViewPagerTitle(title: String) : EventBusMsg(title, "")
