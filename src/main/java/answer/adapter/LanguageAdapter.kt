/*
 * Lists nine interface languages and marks the current one with a check icon. The init block reads
 * language and country from LocaleUtils to pick selectedIndex, then fills languageNames in a fixed
 * order that those indexes must match. onBindViewHolder compares each position with selectedIndex
 * and attaches a LanguageClickListener carrying the position.
 */
package answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R
import com.drasavel.answer.view.SHanTextView
import util.ResponseUtils
import databinding.ItemLanguageBinding
import app.viewext.LocaleUtils

/**
 *语种列表
 */
class LanguageAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val languageNames = ArrayList<String>()

    /**
     * Index into languageNames, whose add order below must match: 0 is text_language_chinese, 1 is
     * text_language_tch, 2 is text_language_english, and so on through 8, text_language_pt.
     */
    private var selectedIndex = 0
    init {
        val currentLanguage = LocaleUtils.getLanguage()

        // Chinese is matched with contains and split by country: CN gives 0, TW or HK gives 1, and
        // any other country keeps the initial 0. Example: language "zh" with country "HK" selects
        // row 1.
        if(currentLanguage.contains("zh")){
            val currentCountry = LocaleUtils.getCountry()
            if(currentCountry.contains("CN")){
                selectedIndex = 0
            }else if(currentCountry.contains("TW")||currentCountry.contains("HK")){
                selectedIndex = 1
            }
        }else if(currentLanguage == "ru"){
            selectedIndex = 3
        }else if(currentLanguage == "ar"){
            selectedIndex = 4
        }else if(currentLanguage == "ja"){
            selectedIndex = 5
        }else if(currentLanguage == "ko"){
            selectedIndex = 6
        }else if(currentLanguage == "es"){
            selectedIndex = 7
        }else if(currentLanguage == "pt"){
            selectedIndex = 8
        }else {
            // The other languages need an exact match; any language not listed, such as "fr",
            // falls back to row 2.
            selectedIndex = 2
        }

        languageNames.add(context.getString(R.string.text_language_chinese))
        languageNames.add(context.getString(R.string.text_language_tch))
        languageNames.add(context.getString(R.string.text_language_english))
        languageNames.add(context.getString(R.string.text_language_ru))
        languageNames.add(context.getString(R.string.text_language_ar))
        languageNames.add(context.getString(R.string.text_language_jp))
        languageNames.add(context.getString(R.string.text_language_ko))
        languageNames.add(context.getString(R.string.text_language_es))
        languageNames.add(context.getString(R.string.text_language_pt))

    }


    override fun getItemCount(): Int {
        return languageNames.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LanguageViewHolder
        val languageName = languageNames[position]
        holder.binding.run {
            tvLanguageName.text = languageName

            // GONE removes the icon's space on unselected rows; every bind sets the visibility
            // both ways, so a recycled row loses a stale check.
            if(position == selectedIndex){
                ivLanguageCheck.visibility=View.VISIBLE
            }else{
                ivLanguageCheck.visibility=View.GONE
            }
            languageItem.setOnClickListener(LanguageClickListener(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type takes the single else branch, so all rows use item_language.
        when(viewType){
            else->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
                // The root must be a FrameLayout. It is passed twice, as the binding root and as
                // languageItem, which gets the click listener.
                val layout = view as FrameLayout
                // 逐个查找必需的子 View，缺失时抛出异常
                var missingId = R.id.iv_language_check
                val ivLanguageCheck = ResponseUtils.findChildViewById(view, R.id.iv_language_check) as AppCompatImageView?
                if (ivLanguageCheck != null) {
                    missingId = R.id.tv_language_name
                    val tvLanguageName = ResponseUtils.findChildViewById(view, R.id.tv_language_name) as SHanTextView?
                    if (tvLanguageName != null) {
                        return LanguageViewHolder(ItemLanguageBinding(layout, layout, ivLanguageCheck, tvLanguageName))
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    inner class LanguageViewHolder(val binding: ItemLanguageBinding):RecyclerView.ViewHolder(binding.root){
    }

}
