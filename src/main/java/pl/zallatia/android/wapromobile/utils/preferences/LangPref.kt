/*
 * Preferences wrapper that passes the name WAPROMOBILE_PREFS_SETTINGS to BasePreferences and adds
 * nothing of its own.
 */
package pl.zallatia.android.wapromobile.utils.preferences

import android.content.Context

class LangPref(context: Context) : BasePreferences(context, "WAPROMOBILE_PREFS_SETTINGS")
