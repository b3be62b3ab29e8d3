// Stand-in for the shortcut library (not served by any registry): opens this app's page in the
// system settings, where the user can allow the launcher permission.
package com.muugi.shortcut.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class Shortcut private constructor() {
    companion object {
        val singleInstance = Shortcut()
    }

    fun openSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
