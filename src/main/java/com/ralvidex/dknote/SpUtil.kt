/*
 * Wraps one private SharedPreferences file named "default". The file is opened on first use and
 * cached in sps for all later calls.
 */
package com.ralvidex.dknote

import android.content.Context
import android.content.SharedPreferences

object SpUtil {
    private var sps: SharedPreferences? = null

    //获取SharedPreferences文件
    private fun getSps(context: Context): SharedPreferences {
        if (sps == null) {
            sps = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        }

        return sps!!
    }

    fun getString(key : String, context: Context): String?{
        // Blank keys return null without touching storage.
        if (key.isNotBlank()) {
            return getSps(context).getString(key, null)
        }
        return null
    }

    fun putString(key: String, value: String?, context: Context) {
        // Null or blank values are dropped, so an existing entry cannot be cleared through this
        // method.
        if (value.isNullOrBlank()) {
            return
        }
        val editor = getSps(context).edit()
        editor.putString(key, value)
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit()
    }

}
