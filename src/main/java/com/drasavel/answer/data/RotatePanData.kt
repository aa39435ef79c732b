package com.drasavel.answer.data

import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.lib_utils.MMkvSPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The stored pans, kept as JSON in MMkvSPUtils. Every read returns a new list; with nothing stored
 * it is the one default pan from the resources.
 */
object RotatePanData {

    private const val KEY = "sp_rotate_pan_list"

    @JvmStatic
    var rotatePanList: ArrayList<RotatePanBean>
        get() {
            val json = MMkvSPUtils.decodeString(KEY, "")
            if (json.isEmpty()) {
                val res = BaseApplication.appContext.resources
                return arrayListOf(
                    RotatePanBean(
                        res.getString(R.string.rotate_pan_default_title),
                        arrayListOf(*res.getStringArray(R.array.rotate_pan_default_items))
                    )
                )
            }
            return Gson().fromJson(json, object : TypeToken<ArrayList<RotatePanBean>>() {}.type)
        }
        set(value) {
            MMkvSPUtils.encodeString(KEY, Gson().toJson(value))
        }
}
