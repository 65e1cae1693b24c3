/*
 * Turns the app language choice, an int stored under "AppLangCode" in the "logData" preferences,
 * into a language code. getActiveLang returns that code, and updateLang applies it as the default
 * Locale and to the base context's resources.
 */
package pl.zallatia.android.wapromobile.utils.manager

import android.content.res.Configuration

import java.util.Locale

import pl.zallatia.android.wapromobile.Application

class LanguageManager {
    fun getActiveLang(): String {
        val application =  Application.instance.application.applicationContext
       val appLangCode = SharedPreferencesManager(application,"logData").getInt("AppLangCode", 0);

        if(appLangCode != 0) {
            return getLangStringCode(appLangCode)
        }
        return "pl"
    }
    fun updateLang() {
        val application =  Application.instance.application.applicationContext
        val appLangCode = SharedPreferencesManager(application,"logData").getInt("AppLangCode", 0);

        // 0 means no choice is stored, so the locale is left unchanged.
        if(appLangCode != 0) {
            val langId= getLangStringCode(appLangCode)

            val locale = Locale(langId)
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.locale = locale
            val context = Application.instance.application.baseContext
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }
    }

    /**
     * Values 2 to 7 map to fixed codes; every other value, such as 1, falls back to "pl".
     */
    fun getLangStringCode(value: Int): String {
        return when (value) {
            2 -> "en";
            3 -> "ua";
            4 -> "ru";
            5 -> "de";
            6 -> "ce";
            7 -> "es"
            else -> {
            "pl"
        }
        }
    }
}
