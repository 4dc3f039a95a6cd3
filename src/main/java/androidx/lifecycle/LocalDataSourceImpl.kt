@file:Suppress("DEPRECATION")

package androidx.lifecycle

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson

/**
 * The app's default preferences with plain string reads and typed saves, plus the bytes of a file
 * the page handed over and the user has not saved yet (kept in memory only).
 */
class LocalDataSourceImpl(context: Context) {

    @JvmField
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmField
    var pendingFileBytes: ByteArray? = null

    /**
     * The stored text, or "" when the key is absent.
     */
    fun getString(key: String): String = preferences.getString(key, null) ?: ""

    /**
     * Booleans and strings are stored as they are; anything else as its Gson JSON text.
     */
    fun save(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, Gson().toJson(value))
        }
        editor.apply()
    }
}
