package com.ralvidex.dknote

import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.flags.FakeFeatureFlagsImpl
import android.appwidget.flags.FeatureFlagsImpl
import android.appwidget.flags.Flags
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager

/** The text a view shows. */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The drawable resource an image view shows. */
fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

/**
 * Plays the launcher's part under Robolectric: places widgets, shows the views their providers
 * sent, and binds each list to its RemoteViewsService the way a widget host does.
 */
object Launcher {
    val context: Application get() = RuntimeEnvironment.getApplication()
    val manager: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(context))

    /** Stores the notes where the notes app does, on a fresh start of the app's process. */
    fun start(notesJson: String) {
        // The host path where a list binds its RemoteViewsService (Android 15 converts it into
        // items that only a real launcher fetches).
        val flags = FakeFeatureFlagsImpl(FeatureFlagsImpl())
        flags.setFlag(Flags.FLAG_REMOTE_ADAPTER_CONVERSION, false)
        Flags::class.java.getDeclaredField("FEATURE_FLAGS").apply { isAccessible = true }.set(null, flags)
        // Android hands an explicit broadcast to its component alone; Robolectric also hands it to
        // each receiver whose filter takes the action, which the filters' removal stops.
        shadowOf(context).registeredReceivers.forEach { it.intentFilter = IntentFilter() }
        NoteWidgetPin.pinNoteListWidget = false
        NoteWidgetPin.pinNoteWidgetUniqueId = ""
        ActivityCollector.activities.forEach { EventBus.getDefault().unregister(it) }
        ActivityCollector.activities.clear()
        restart()
        HomeWidgetPlugin.getData(context).edit().putString("note_list", notesJson).commit()
    }

    fun start(vararg notes: NoteItem) = start(Json.encodeToString(notes.toList()))

    /** Drops what the process kept in memory, so that storage is read from its files again. */
    fun restart() {
        SpUtil::class.java.getDeclaredField("sps").apply { isAccessible = true }.set(null, null)
        Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache").apply { isAccessible = true }.set(null, null)
        NoteWidgetHelper.noteWidgetList = ArrayList()
    }

    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int = manager.createWidget(provider, layout)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the 50 ms timers of the pin callbacks fire, then runs what they posted to the UI. */
    fun awaitTimers() {
        Thread.sleep(300)
        idle()
    }

    /** The widget as the launcher shows it: the provider's last views applied in a host view. */
    fun show(widgetId: Int): View {
        val info = ShadowAppWidgetManager::class.java.getDeclaredField("widgetInfos")
            .apply { isAccessible = true }.get(manager).let { (it as Map<*, *>)[widgetId]!! }
        val views = info.javaClass.getDeclaredField("lastRemoteViews").apply { isAccessible = true }.get(info) as RemoteViews
        val host = AppWidgetHostView(context)
        host.addView(views.apply(context, host))
        return host
    }

    /** Binds the list's RemoteViewsService and returns the rows its factory makes. */
    fun rows(list: ListView): List<View> {
        val intent = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(
            Class.forName(intent.component!!.className) as Class<RemoteViewsService>, intent
        ).create().get()
        val factory = service.onGetViewFactory(intent)
        factory.onCreate()
        factory.onDataSetChanged()
        return (0 until factory.count).map {
            // As RemoteViewsService hands each row on: marked as a collection child.
            factory.getViewAt(it).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(context, list)
        }
    }

    /** A tap on a row: the launcher sends the list's template filled in with the row's intent. */
    fun clickRow(list: ListView, row: View) {
        val response = row.getTag(com.android.internal.R.id.fillInIntent)
        val fillIn = response.javaClass.getDeclaredField("mFillIntent").apply { isAccessible = true }.get(response) as Intent
        (list.tag as PendingIntent).send(context, 0, fillIn)
        idle()
    }
}
