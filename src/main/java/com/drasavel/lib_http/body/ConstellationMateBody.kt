/*
 * Carries men and women query values, defaulting to 10 and 2; copy duplicates both.
 */
package com.drasavel.lib_http.body

/**
 * Description: 星座配对查询参数
 */
class ConstellationMateBody constructor(
    var men:Int = 10,
    var women:Int = 2,

) {
    fun copy(): ConstellationMateBody = ConstellationMateBody(men, women)
}
