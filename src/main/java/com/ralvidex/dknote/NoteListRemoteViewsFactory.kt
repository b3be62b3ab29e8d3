/*
 * Supplies the widget list rows from notes loaded by NoteWidgetHelper. onDataSetChanged replaces
 * noteItems, and getCount, getItemId and getViewAt then read that list by position. Each row shows
 * the title, hidden when empty, and the first content line styled by MarkDown. It also carries the
 * note's nt_unique_id as a fill-in extra that the provider's click template receives.
 */
package com.ralvidex.dknote

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat

class NoteListRemoteViewsFactory(private val context: Context, intent: Intent) :
  RemoteViewsService.RemoteViewsFactory {

  private var noteItems: List<NoteItem> = emptyList()

  override fun onCreate() {}

  override fun getCount(): Int {
    return noteItems.size
  }

  override fun getItemId(position: Int): Long {
    // Data-class hash over all five fields, so equal notes share an id and editing any field gives
    // a new id.
    return noteItems[position].hashCode().toLong()
  }

  override fun getLoadingView(): RemoteViews? {
    return null
  }

  override fun getViewAt(position: Int): RemoteViews {
    // Get List Item ready
    val rv = RemoteViews(context.packageName, R.layout.note_list_item)
    rv.setTextViewText(R.id.li_title, noteItems[position].nt_title)
    if (TextUtils.isEmpty(noteItems[position].nt_title)) {
      // GONE rather than blank, so an untitled note takes no space for the title.
      rv.setViewVisibility(R.id.li_title, View.GONE)
    } else {
      rv.setViewVisibility(R.id.li_title, View.VISIBLE)
    }
    setContent(rv, noteItems[position].nt_content)

    //Set Note View Click Fill In Intent
    val fillInIntent = Intent().apply {
      putExtra(NOTE_ITEM, noteItems[position].nt_unique_id)
    }
    rv.setOnClickFillInIntent(R.id.li_root, fillInIntent)
    return rv
  }

  // Apply Possible Markdown to Note Content in Widget List
  private fun setContent(rv: RemoteViews, noteContentAll: String) {
    val noteContentFirstLines = noteContentAll.lines()
    if (noteContentFirstLines.isEmpty()) return
    // Only the first line of the content is shown; when its trimmed markdown text is empty,
    // li_content keeps the layout's own text.
    val noteContent = noteContentFirstLines[0]
    val markDownDecoration = MarkDown(noteContent)
    val mkText = markDownDecoration.mkText.trim()
    if (!TextUtils.isEmpty(mkText)) {
      val content = SpannableString(mkText)
      val noteWidgetContentFontColor = markDownDecoration.mkTextColor
        ?: ContextCompat.getColor(context, R.color.note_widget_content_font)
      var baseColor = noteWidgetContentFontColor

      // Markdown to Strike Style
      if (markDownDecoration.mkStrike) {
        // Takes the RGB bytes of the ARGB int and sets alpha 128; for example, 0xFF336699 becomes
        // 0x80336699, which is half transparent.
        val red = (baseColor shr 16) and 0xFF
        val green = (baseColor shr 8) and 0xFF
        val blue = baseColor and 0xFF
        baseColor = Color.argb(128, red, green, blue) //alpha: 0 - 255
        content.setSpan(StrikethroughSpan(), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      // Markdown to Color Style
      content.setSpan(
        ForegroundColorSpan(baseColor),
        0,
        content.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      rv.setTextViewText(R.id.li_content, content)
    }
  }

  override fun getViewTypeCount(): Int {
    return 1
  }

  override fun hasStableIds(): Boolean {
    // Ids come from getItemId's hash of the note.
    return true
  }

  override fun onDataSetChanged() {
    // Reload notes when the data set changes
    noteItems = NoteWidgetHelper.getNoteItemList(context)
  }

  override fun onDestroy() {}
}
