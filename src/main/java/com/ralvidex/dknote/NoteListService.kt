/*
 * Hands the widget host a NoteListRemoteViewsFactory built on the application context.
 */
package com.ralvidex.dknote

import android.content.Intent
import android.widget.RemoteViewsService

class NoteListService : RemoteViewsService() {
  override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
    return NoteListRemoteViewsFactory(applicationContext, intent)
  }
}
