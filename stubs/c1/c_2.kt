// Stand-in for the launcher permission checker (obfuscated, not served by any registry): reads
// whether this app may add widgets and shortcuts to the home screen.
package c1

import android.content.Context
import android.content.pm.PackageManager

object c_2 {
    private const val INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT"

    /** 0 when the launcher lets this app add widgets, -1 when it doesn't. */
    fun a(context: Context): Int =
        if (context.checkSelfPermission(INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED) 0 else -1
}
