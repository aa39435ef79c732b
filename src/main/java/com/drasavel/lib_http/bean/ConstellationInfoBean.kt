/*
 * Pairs a title with its content, both required at construction and mutable afterwards.
 */
package com.drasavel.lib_http.bean

class ConstellationInfoBean(var title: String,var content: String)
