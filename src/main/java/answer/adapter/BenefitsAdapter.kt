/*
 * Lists membership benefits as a fixed table: row 0 is a header inflated from item_benefits_head,
 * and every later row is a BenefitsBean drawn from item_benefits_content. The bean list is built
 * once from BaseApplication.appContext strings. getItemViewType maps position 0 to type 0 and
 * every other position to type 1, and onCreateViewHolder picks the layout by that type. Content
 * rows show text in their center and register columns, or an icon and a line where the matching
 * string is blank; the header holder binds no data.
 */
package answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeConstraintLayout
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.bean.BenefitsBean
import com.drasavel.answer.view.SHanTextView
import util.ResponseUtils
import databinding.RvContentBinding
import databinding.RvHeadBinding

/**
 *权益列表
 */
class BenefitsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entry 0 holds empty strings and only reserves the header's position, so list indexes line up
     * with adapter positions; its fields are never read because position 0 gets a HeadViewHolder.
     * Strings are resolved once here, so a locale change shows only in a newly built adapter.
     */
    val benefits = BaseApplication.appContext.let { appContext ->
        arrayListOf(
            BenefitsBean("",""),
            BenefitsBean(appContext.getString(R.string.text_vip_func_more),""),
            BenefitsBean(appContext.getString(R.string.text_vip_func_infinite_answer),
                appContext.getString(R.string.text_infinite),
                appContext.getString(R.string.text_daily_limit),
            ),
            BenefitsBean(appContext.getString(R.string.text_vip_func_answer_analysis),""),
            BenefitsBean(appContext.getString(R.string.text_vip_func_emotion),"",
                appContext.getString(R.string.text_once_per_day)),
            BenefitsBean(appContext.getString(R.string.text_vip_func_daily_constellation),
                appContext.getString(R.string.text_all_constellations),
                appContext.getString(R.string.text_one_constellation)),
            BenefitsBean(appContext.getString(R.string.text_vip_func_constellation_mate),
                appContext.getString(R.string.text_all_constellations),
                appContext.getString(R.string.text_one_query)),

            BenefitsBean(appContext.getString(R.string.text_vip_func_rotate_pan_items),
                appContext.getString(R.string.text_36_a),
                appContext.getString(R.string.text_8_a)),
            BenefitsBean(appContext.getString(R.string.text_vip_func_rotate_pan_size),
                appContext.getString(R.string.text_30_a),
                appContext.getString(R.string.text_1_a)),
            BenefitsBean(appContext.getString(R.string.text_vip_func_remove_watermark),""),
            BenefitsBean(appContext.getString(R.string.text_vip_func_all_answer_type),""),
            BenefitsBean(appContext.getString(R.string.text_vip_func_no_ad),""),
        )
    }

    override fun getItemCount(): Int {
        return benefits.size
    }

    /**
     * Only position 0 is the header; for example, position 3 returns 1 and is bound from
     * benefits[3].
     */
    override fun getItemViewType(position: Int): Int {
        return when(position){
            0->0
            else->1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A HeadViewHolder matches no branch, so the header shows only what its layout defines.
        when(holder){
            is ContentViewHolder->{
                val bean = benefits[position]
                holder.binding.run {
                    tvName.text=bean.name
                    // isBlank treats an empty or whitespace-only center as missing, so the icon
                    // shows and the text view is removed with GONE; otherwise the text replaces
                    // the icon.
                    if(bean.center.isBlank()){
                        ivCenter.visibility=View.VISIBLE
                        tvCenter.visibility=View.GONE
                    }else{
                        ivCenter.visibility=View.GONE
                        tvCenter.visibility=View.VISIBLE
                        tvCenter.text=bean.center
                    }
                    // Blank registerStr shows the line view and text hides it. Both branches set
                    // both visibilities, because a recycled holder may still carry the previous
                    // row's state.
                    if(bean.registerStr.isBlank()){
                        lineRegister.visibility=View.VISIBLE
                        tvRegister.visibility=View.GONE
                    }else{
                        lineRegister.visibility=View.GONE
                        tvRegister.visibility=View.VISIBLE
                        tvRegister.text=bean.registerStr
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            0->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_benefits_head, parent, false)
                // 逐个查找必需的子 View，缺失时抛出异常
                var missingId = R.id.guideline1
                // missingId is moved forward just before each lookup, so when a lookup returns
                // null the exception below names exactly that first missing id; the nested ifs
                // stop at the first gap.
                val guideline1 = ResponseUtils.findChildViewById(view, R.id.guideline1) as Guideline?
                if (guideline1 != null) {
                    missingId = R.id.guideline2
                    val guideline2 = ResponseUtils.findChildViewById(view, R.id.guideline2) as Guideline?
                    if (guideline2 != null) {
                        missingId = R.id.textView1
                        val textView1 = ResponseUtils.findChildViewById(view, R.id.textView1) as SHanTextView?
                        if (textView1 != null) {
                            missingId = R.id.textView2
                            val textView2 = ResponseUtils.findChildViewById(view, R.id.textView2) as SHanTextView?
                            if (textView2 != null) {
                                missingId = R.id.tv_center
                                val tvCenter = ResponseUtils.findChildViewById(view, R.id.tv_center) as SHanTextView?
                                if (tvCenter != null) {
                                    // The root is cast to ShapeConstraintLayout, so the head
                                    // layout's root must be that type or this throws
                                    // ClassCastException.
                                    return HeadViewHolder(RvHeadBinding(view as ShapeConstraintLayout, guideline1, guideline2, textView1, textView2, tvCenter))
                                }
                            }
                        }
                    }
                }
                // Reached only when some lookup returned null; getResourceName turns the id into
                // its full package:type/entry name for the message.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_benefits_content, parent, false)
                // 逐个查找必需的子 View，缺失时抛出异常
                var missingId = R.id.fl_center
                // fl_center, frameLayout and both guidelines are only required to exist; they are
                // not passed into RvContentBinding.
                if (ResponseUtils.findChildViewById<View>(view, R.id.fl_center) != null) {
                    missingId = R.id.frameLayout
                    if (ResponseUtils.findChildViewById<View>(view, R.id.frameLayout) != null) {
                        missingId = R.id.guideline1
                        if (ResponseUtils.findChildViewById<View>(view, R.id.guideline1) != null) {
                            missingId = R.id.guideline2
                            if (ResponseUtils.findChildViewById<View>(view, R.id.guideline2) != null) {
                                missingId = R.id.iv_center
                                val ivCenter = ResponseUtils.findChildViewById(view, R.id.iv_center) as AppCompatImageView?
                                if (ivCenter != null) {
                                    missingId = R.id.line_register
                                    val lineRegister = ResponseUtils.findChildViewById<View>(view, R.id.line_register)
                                    if (lineRegister != null) {
                                        missingId = R.id.tv_center
                                        val tvCenter = ResponseUtils.findChildViewById(view, R.id.tv_center) as SHanTextView?
                                        if (tvCenter != null) {
                                            missingId = R.id.tv_name
                                            val tvName = ResponseUtils.findChildViewById(view, R.id.tv_name) as SHanTextView?
                                            if (tvName != null) {
                                                missingId = R.id.tv_register
                                                val tvRegister = ResponseUtils.findChildViewById(view, R.id.tv_register) as SHanTextView?
                                                if (tvRegister != null) {
                                                    // The root must be a ConstraintLayout for this cast.
                                                    // Besides the root, the binding keeps the five views
                                                    // that onBindViewHolder writes to.
                                                    return ContentViewHolder(RvContentBinding(view as ConstraintLayout, ivCenter, lineRegister, tvCenter, tvName, tvRegister))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    /**
     * Takes the binding only to supply its root view; no field is kept, since the header is never
     * bound.
     */
    inner class HeadViewHolder(binding: RvHeadBinding):RecyclerView.ViewHolder(binding.root){
    }
    inner class ContentViewHolder(val binding: RvContentBinding):RecyclerView.ViewHolder(binding.root){
    }

}
