package com.garlevan.videomaker.preferences

import android.content.Context

/**
 * Boolean flags in the app's preferences. A flag read as a group is true only when every key in it
 * is true; a group write sets every key.
 */
class PrefsHelper {
    companion object {
        private const val PREFS_NAME = "video_maker_prefs"

        private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        fun readPrefBool(ctx: Context, key: String): Boolean = readPrefBool(ctx, arrayOf(key))

        fun readPrefBool(ctx: Context, key: String, otherKey: String): Boolean = readPrefBool(ctx, arrayOf(key, otherKey))

        fun readPrefBool(ctx: Context, keys: Array<String>): Boolean {
            val prefs = prefs(ctx)
            return keys.all { prefs.getBoolean(it, false) }
        }

        fun writePrefBool(ctx: Context, key: String, value: Boolean) = writePrefBool(ctx, arrayOf(key), value)

        fun writePrefBool(ctx: Context, keys: Array<String>, value: Boolean) {
            val editor = prefs(ctx).edit()
            for (key in keys) editor.putBoolean(key, value)
            editor.apply()
        }
    }
}
