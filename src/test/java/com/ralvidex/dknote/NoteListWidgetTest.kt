/*
 * Places a NoteListProvider widget through Launcher, binds its list to its RemoteViewsService, and
 * checks the rows, the empty view and the click intents the launcher would see. Notes are stored
 * by Launcher.start before each placement.
 */
package com.ralvidex.dknote

import android.content.ComponentName
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteListWidgetTest {
    private fun placeList(): ListView =
        Launcher.show(Launcher.place(NoteListProvider::class.java, R.layout.note_list_widget)).findViewById(R.id.widget_note_list)

    @Test
    fun showsOneRowPerNoteWithTitleAndFirstLine() {
        Launcher.start(
            NoteItem("a", "Shopping", "- [x] <font color=\"#D81B60\">~~milk~~</font>\nbread", "", null),
            NoteItem("b", "", "plain\nsecond", "", null)
        )
        val rows = Launcher.rows(placeList())

        assertEquals(2, rows.size)
        assertEquals("Shopping", rows[0].text(R.id.li_title))
        // Only the first line is shown, with the checklist, font and strike markup stripped down
        // to "milk".
        val first = rows[0].findViewById<TextView>(R.id.li_content).text as Spanned
        assertEquals("milk", first.toString())
        // The note's #D81B60 is drawn at alpha 128 rather than opaque, and the strike comes
        // through as a StrikethroughSpan.
        assertEquals(Color.argb(128, 0xD8, 0x1B, 0x60), first.getSpans(0, 4, ForegroundColorSpan::class.java)[0].foregroundColor)
        assertEquals(1, first.getSpans(0, 4, StrikethroughSpan::class.java).size)
        // An empty title hides the title view.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.li_title).visibility)
        val plain = rows[1].findViewById<TextView>(R.id.li_content).text as Spanned
        assertEquals("plain", plain.toString())
        // Plain lines take the widget's default content colour.
        assertEquals(Launcher.context.getColor(R.color.note_widget_content_font), plain.getSpans(0, 5, ForegroundColorSpan::class.java)[0].foregroundColor)
    }

    @Test
    fun headerAndEmptyViewOpenTheAppToCreateANote() {
        Launcher.start()
        val list = placeList()

        assertTrue(Launcher.rows(list).isEmpty())
        // The empty view stands in for the list when there are no rows; both it and the header
        // start the app with the createnote link.
        assertEquals(R.id.empty_view, list.emptyView.id)
        list.emptyView.performClick()
        assertEquals("notewidget://createnote", shadowOf(Launcher.context).nextStartedActivity.dataString)
        (list.rootView as View).findViewById<View>(R.id.widget_header).performClick()
        assertEquals("notewidget://createnote", shadowOf(Launcher.context).nextStartedActivity.dataString)
    }

    @Test
    fun rowClickOpensThatNote() {
        Launcher.start(NoteItem("a", "A", "x", "", null), NoteItem("b", "B", "y", "", null))
        val list = placeList()

        // Row 1 sends the list's template filled in with its own intent, opening MainActivity for
        // note b.
        Launcher.clickRow(list, Launcher.rows(list)[1])

        val started = shadowOf(Launcher.context).nextStartedActivity
        assertEquals(ComponentName(Launcher.context, MainActivity::class.java), started.component)
        assertEquals("notewidget://opennote?uniqueId=b", started.dataString)
    }
}
