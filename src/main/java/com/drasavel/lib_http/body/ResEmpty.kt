package com.drasavel.lib_http.body

/**
 * 无需解析数据时使用的空对象
 */
class ResEmpty {

}
