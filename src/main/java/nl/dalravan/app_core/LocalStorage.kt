/*
 * Holds one value of T in memory as a StateFlow. The value is loaded at construction from a JSON
 * string in private shared preferences, and each update writes it back as JSON.
 */
package nl.dalravan.app_core

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okio.Buffer
import java.io.IOException

class LocalStorage<T : Any>(cls: Class<T>, context: Context, moshi: Moshi) {

    private val adapter = moshi.adapter(cls)
    private val sharedPrefs: SharedPreferences =
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
    /**
     * If nothing is stored, the parse yields null, or reading throws, the store starts from
     * cls.newInstance(). That call needs T to have a no-argument constructor.
     */
    private val localData = MutableStateFlow(
        try {
            sharedPrefs.getString(SETTINGS_KEY, null)?.let {
                adapter.fromJson(it)
            } ?: cls.newInstance()
        } catch (e: Exception) {
            Log.e("LocalDataStore", e.toString())
            cls.newInstance()
        }
    )
    val data: StateFlow<T>
        get() = localData.asStateFlow()

    fun update(update: (T) -> T) {
        // The new value is built from the current one, and it reaches observers before it is
        // saved.
        val newData = update.invoke(localData.value)
        localData.tryEmit(newData)

        val buf = Buffer()
        try {
            adapter.toJson(buf, newData)
        } catch (e: IOException) {
            throw AssertionError(e)
        }

        // Stores the JSON as a UTF-8 string, the form the constructor reads back. apply() writes
        // it to disk in the background.
        val data = buf.readUtf8()
        sharedPrefs.edit()
            .putString(SETTINGS_KEY, data)
            .apply()
    }


    private companion object {
        const val SETTINGS_NAME = "dalravan_settings"
        const val SETTINGS_KEY = "settings"
    }
}
