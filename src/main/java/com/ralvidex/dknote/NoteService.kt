/*
 * Gives each widget list a NoteRemoteViewsFactory, which reads the note's id, content, background
 * colour and skin from the intent extras named below.
 */
package com.ralvidex.dknote

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * 为笔记小部件列表提供行视图
 */
class NoteService : RemoteViewsService() {
    companion object {
        const val EXTRA_UNIQUE_ID = "extra_unique_id"
        const val EXTRA_CONTENT = "extra_content"
        const val EXTRA_BACKGROUIND_COLOR = "extra_background_color"
        const val EXTRA_SKIN_ID = "extra_skin_id"
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        NoteRemoteViewsFactory(applicationContext, intent)
}
