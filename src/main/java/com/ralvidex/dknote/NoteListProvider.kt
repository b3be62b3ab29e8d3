/*
 * Builds and runs the note list widget. onUpdate inflates note_list_widget for each id and calls
 * performUpdate, which makes the header and empty view launch MainActivity with the createnote
 * URI, feeds the list from NoteListService, and sends list taps back here as a LAUNCH broadcast.
 * onReceive turns that broadcast, which carries the note id under NOTE_ITEM, into an opennote
 * launch. It also posts noteWidgetAdded once after NoteWidgetPin.pinNoteListWidget is set.
 */
package com.ralvidex.dknote

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.widget.RemoteViews
import androidx.core.net.toUri
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import java.util.Timer
import kotlin.concurrent.schedule
import org.greenrobot.eventbus.EventBus

/**
 * Extra key used by both the factory's fill-in intent and onReceive.
 */
const val NOTE_ITEM = "com.ralvidex.dknote.NOTE_ITEM"

class NoteListProvider : HomeWidgetProvider() {

  private fun performUpdate(context: Context, widgetId: Int, views: RemoteViews) {
    // Open App on Widget Click
    val pendingIntent = HomeWidgetLaunchIntent.getActivity(
      context,
      MainActivity::class.java,
      "notewidget://createnote".toUri()
    )
    views.setOnClickPendingIntent(R.id.widget_header, pendingIntent)


    // Update Note ListView
    val serviceIntent = Intent(context, NoteListService::class.java).apply {
      putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
      // Putting the intent's own URI in data keeps intents for different widget ids unequal, since
      // extras are ignored when intents are compared, so each widget gets its own adapter.
      data = toUri(Intent.URI_INTENT_SCHEME).toUri()
    }
    views.setRemoteAdapter(R.id.widget_note_list, serviceIntent)


    // Set Note View Click (Open Note)
    val viewIntentTemplate = Intent(context, NoteListProvider::class.java).apply {
      action = "es.antonborri.home_widget.action.LAUNCH"
      putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
      // Same reason: request code 0 is used for every widget, so equal intents would share one
      // PendingIntent and FLAG_UPDATE_CURRENT would overwrite the widget id.
      data = toUri(Intent.URI_INTENT_SCHEME).toUri()
    }
    val viewPendingIntent =
      PendingIntent.getBroadcast(
        context,
        0,
        viewIntentTemplate,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else
          PendingIntent.FLAG_UPDATE_CURRENT,
      )
    views.setPendingIntentTemplate(R.id.widget_note_list, viewPendingIntent)
    // Shown when the factory reports zero notes.
    views.setEmptyView(R.id.widget_note_list, R.id.empty_view)
    views.setOnClickPendingIntent(R.id.empty_view, pendingIntent)
  }

  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)

    // Open Note Page if Note Pressed
    if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
      // A missing extra becomes the string "null" here.
      val content = intent.getStringExtra(NOTE_ITEM).toString()
      HomeWidgetLaunchIntent.getActivity(
        context,
        MainActivity::class.java,
        "notewidget://opennote?uniqueId=$content".toUri()
      ).send()
    }

    // Pin Note List Widget
    if (intent.extras != null && NoteWidgetPin.pinNoteListWidget) {
      // Cleared before scheduling, so only the first intent with extras after the flag is set
      // posts the event.
      NoteWidgetPin.pinNoteListWidget = false
      // Runs after 50 ms on a Timer thread, not the receiver's thread, then cancels the timer so
      // its thread ends.
      val timer = Timer()
      timer.schedule(50) {
        EventBus.getDefault().post(MessageEvent(EMessageType.noteWidgetAdded))
        timer.cancel()
      }
    }
  }

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray,
    widgetData: SharedPreferences
  ) {
    for (widgetId in appWidgetIds) {
      // Inflate Provider Widget
      val views = RemoteViews(context.packageName, R.layout.note_list_widget)
      performUpdate(context, widgetId, views)
      appWidgetManager.updateAppWidget(widgetId, views)
      // Makes the host call the factory's onDataSetChanged, which reloads the notes.
      appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list)
    }
  }
}
