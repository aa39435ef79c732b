package member

/** Where MemberActivity was opened from (its "umengFrom" extra, an analytics label). */
object MemberSource {
    const val SOURCE_CARD_ARRAY_PAGE = "卡牌阵"
    const val SOURCE_NO_TIMES_DIALOG = "次数不足"
}
