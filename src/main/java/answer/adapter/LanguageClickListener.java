/*
 * Switches the app language to one of nine fixed choices. Each click stores a language code under
 * sp_language_type, plus a country code for the two Chinese choices. It then applies the matching
 * Locale through LanguageUtils.
 */
package answer.adapter;

import android.view.View;

import com.blankj.utilcode.util.LanguageUtils;
import com.drasavel.lib_utils.MMkvSPUtils;

import java.util.Locale;

public final class LanguageClickListener implements View.OnClickListener {
    public final int languageIndex;

    public LanguageClickListener(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 8 map to Simplified Chinese, Traditional Chinese, English, Russian, Arabic,
        // Japanese, Korean, Spanish and Portuguese. Any other index matches no case and does
        // nothing.
        switch (this.languageIndex) {
            case 0:
                MMkvSPUtils.encodeString("sp_language_type", "zh");
                MMkvSPUtils.encodeString("sp_country_type", "CN");
                LanguageUtils.applyLanguage(Locale.SIMPLIFIED_CHINESE);
                break;
            case 1:
                MMkvSPUtils.encodeString("sp_language_type", "zh");
                MMkvSPUtils.encodeString("sp_country_type", "TW");
                LanguageUtils.applyLanguage(Locale.TRADITIONAL_CHINESE);
                break;
            case 2:
                // Only the Chinese cases write sp_country_type, so any later choice leaves an
                // earlier stored country value in place.
                MMkvSPUtils.encodeString("sp_language_type", "en");
                LanguageUtils.applyLanguage(Locale.ENGLISH);
                break;
            case 3:
                MMkvSPUtils.encodeString("sp_language_type", "ru");
                // Russian, Arabic, Spanish and Portuguese have no Locale constant, so a Locale is
                // built from the bare language code.
                LanguageUtils.applyLanguage(new Locale("ru"));
                break;
            case 4:
                MMkvSPUtils.encodeString("sp_language_type", "ar");
                LanguageUtils.applyLanguage(new Locale("ar"));
                break;
            case 5:
                MMkvSPUtils.encodeString("sp_language_type", "ja");
                LanguageUtils.applyLanguage(Locale.JAPANESE);
                break;
            case 6:
                MMkvSPUtils.encodeString("sp_language_type", "ko");
                LanguageUtils.applyLanguage(Locale.KOREAN);
                break;
            case 7:
                MMkvSPUtils.encodeString("sp_language_type", "es");
                LanguageUtils.applyLanguage(new Locale("es"));
                break;
            case 8:
                MMkvSPUtils.encodeString("sp_language_type", "pt");
                LanguageUtils.applyLanguage(new Locale("pt"));
                break;
        }
    }
}
