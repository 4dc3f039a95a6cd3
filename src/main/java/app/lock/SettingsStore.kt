package app.lock

import android.content.Context
import android.content.SharedPreferences
import cc.symero.symero.GlobalApplication
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.KProperty

/**
 * The app's own settings (login state, lock timeout type, the web views' last URLs, the review
 * counters), kept in the preferences file [FILE_NAME] under each property's name. The file is
 * reached through the application on every access, so a store may be created before the
 * application exists.
 */
class SettingsStore {

    /**
     * One setting, stored under the name of the property it is read with. Kotlin uses it as a
     * delegate; Java reads and writes it with the matching entry of [properties].
     */
    class Setting<T : Any>(private val default: T) {

        fun getValue(property: KProperty<*>): T {
            val prefs = preferences()
            val key = property.name
            @Suppress("UNCHECKED_CAST")
            return when (default) {
                is String -> prefs.getString(key, default) ?: default
                is Int -> prefs.getInt(key, default)
                is Long -> prefs.getLong(key, default)
                is Boolean -> prefs.getBoolean(key, default)
                else -> throw IllegalStateException("Unsupported setting type for $key")
            } as T
        }

        fun setValue(property: KProperty<*>, value: Any) {
            val key = property.name
            val editor = preferences().edit()
            when (default) {
                is String -> editor.putString(key, value.toString())
                is Int -> editor.putInt(key, (value as Number).toInt())
                is Long -> editor.putLong(key, (value as Number).toLong())
                is Boolean -> editor.putBoolean(key, value as Boolean)
                else -> throw IllegalStateException("Unsupported setting type for $key")
            }
            editor.apply()
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue(property)

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = setValue(property, value as Any)
    }

    /**
     * The user's lock choice, as text: "1" means the lock was turned off.
     */
    var lockTimeoutType: String by Setting("")

    /**
     * As stored by [SessionManager.setLoginState]: 1 logged in, 2 logged out, 0 never set.
     */
    var loginState: Int by Setting(0)

    /**
     * JSON object of the last URL each web view showed, keyed by the view id as text.
     */
    var webViewJson: String by Setting("")

    /**
     * When the app last asked for an in-app review (ms), 0 when never.
     */
    @JvmField
    val lastReviewTime = Setting(0L)

    /**
     * How many reviews were asked for in the current round.
     */
    @JvmField
    val reviewCount = Setting(0)

    /**
     * [webViewJson] as an object; empty when blank or not valid JSON.
     */
    fun readWebViewJson(): JSONObject {
        val text = webViewJson
        if (text.isBlank()) return JSONObject()
        return try {
            JSONObject(text)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    companion object {
        private const val FILE_NAME = "app_settings"

        /**
         * The settings' properties, in this order: lockTimeoutType, loginState, webViewJson,
         * lastReviewTime, reviewCount.
         */
        @JvmField
        val properties: Array<KProperty<*>> = arrayOf(
            SettingsStore::lockTimeoutType,
            SettingsStore::loginState,
            SettingsStore::webViewJson,
            SettingsStore::lastReviewTime,
            SettingsStore::reviewCount
        )

        private fun preferences(): SharedPreferences =
            GlobalApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }
}
