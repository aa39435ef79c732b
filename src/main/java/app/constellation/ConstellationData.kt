/*
 * Builds the list of twelve constellations in a fixed order from the app's string and drawable
 * resources. The companion's only function resolves each entry's short and full names through the
 * application context. It pairs them with an icon resource id and a sequence number from 0 to 11.
 * It returns a new mutable ArrayList on every call, and no state is kept between calls.
 */
package app.constellation

import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.bean.ConstellationLocalData

/**
 * 星座数据工具类
 *
 * 功能说明：
 * 1. 提供12星座的基本信息
 * 2. 包含星座名称、全称、图标和序号
 */
class ConstellationData {

    /**
     * Callers reach the function as ConstellationData.constellationList() without making an
     * instance, since the class holds no fields.
     */
    companion object {
        /**
         * 获取12星座列表
         *
         * @return 包含12个星座数据的列表
         */
        fun constellationList(): ArrayList<ConstellationLocalData> {
            // Uses the application-wide context, so the list can be built without an Activity. All
            // strings are looked up again on each call rather than cached.
            val context = BaseApplication.appContext
            // Constructor arguments are short name, full name, icon resource id and sequence
            // number. The sequence number equals the entry's index in this array, so 狮子座 sits at
            // position 4 and carries 4, and 双鱼座 at 11 carries 11. Adding, removing or reordering
            // entries must keep the index and number in step.
            val list = arrayOf(
                // 白羊座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_baiyang),
                    context.getString(R.string.text_constellation_baiyang_full),
                    R.drawable.ic_baiyang,
                    0
                ),
                // 金牛座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_jinniu),
                    context.getString(R.string.text_constellation_jinniu_full),
                    R.drawable.ic_jinniu,
                    1
                ),
                // 双子座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_shuangzi),
                    context.getString(R.string.text_constellation_shuangzi_full),
                    R.drawable.ic_shuangzi,
                    2
                ),
                // 巨蟹座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_juxie),
                    context.getString(R.string.text_constellation_juxie_full),
                    R.drawable.ic_juxie,
                    3
                ),
                // 狮子座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_shizi),
                    context.getString(R.string.text_constellation_shizi_full),
                    R.drawable.ic_shizi,
                    4
                ),
                // 处女座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_chunv),
                    context.getString(R.string.text_constellation_chunv_full),
                    R.drawable.ic_chunv,
                    5
                ),
                // 天秤座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_tiancheng),
                    context.getString(R.string.text_constellation_tiancheng_full),
                    R.drawable.ic_tiancheng,
                    6
                ),
                // 天蝎座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_tianxie),
                    context.getString(R.string.text_constellation_tianxie_full),
                    R.drawable.ic_tianxie,
                    7
                ),
                // 射手座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_sheshou),
                    context.getString(R.string.text_constellation_sheshou_full),
                    R.drawable.ic_sheshou,
                    8
                ),
                // 摩羯座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_mojie),
                    context.getString(R.string.text_constellation_mojie_full),
                    R.drawable.ic_mojie,
                    9
                ),
                // 水瓶座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_shuiping),
                    context.getString(R.string.text_constellation_shuiping_full),
                    R.drawable.ic_shuiping,
                    10
                ),
                // 双鱼座
                ConstellationLocalData(
                    context.getString(R.string.text_constellation_shuangyu),
                    context.getString(R.string.text_constellation_shuangyu_full),
                    R.drawable.ic_shuangyu,
                    11
                )
            )

            // Spreading the array into arrayListOf copies the references into a separate list.
            // Callers may add to or remove from it without affecting later calls, which build a
            // fresh array.
            return arrayListOf(*list)
        }
    }
}
