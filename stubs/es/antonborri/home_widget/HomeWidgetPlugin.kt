// Stand-in for the home_widget plug-in's storage (not served by any registry): the shared
// preferences that the notes app writes its data into and the widgets read.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

object HomeWidgetPlugin {
    fun getData(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
}
