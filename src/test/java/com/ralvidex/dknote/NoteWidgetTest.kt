/*
 * Exercises the single-note NoteProvider widget through Launcher: placing it, binding it to a note
 * with saveAndUpdateAppWidget, and reading back the views and list rows a host would show. Tests
 * cover how skins choose the title colour, background crop, check icons and title centering. They
 * also cover what the row, title and settings taps open, how deletion drops the stored binding,
 * and how resizing redraws the background.
 */
package com.ralvidex.dknote

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetTest {
    private val a = NoteItem("a", "A", "first", "", null)
    private val b = NoteItem("b", "B", "- [x] done\n\n- [ ] todo\nplain", "", "bgLeaf")

    private fun placeBoundTo(uniqueId: String): Int {
        val id = Launcher.place(NoteProvider::class.java, R.layout.note_widget_layout)
        // Binds the widget to the note and redraws it; idle runs any work that was posted.
        NoteProvider().saveAndUpdateAppWidget(Launcher.context, id, uniqueId)
        Launcher.idle()
        return id
    }

    private fun View.backgroundSize() =
        (findViewById<ImageView>(R.id.background_image_view).drawable as BitmapDrawable).bitmap.let { it.width to it.height }

    @Test
    fun showsBoundNoteInItsSkinWithOneRowPerLine() {
        Launcher.start(a, b)
        val widget = Launcher.show(placeBoundTo("b"))

        assertEquals("B", widget.text(R.id.title_text_view))
        // Under bgLeaf, the title keeps the night default text colour.
        assertEquals(Launcher.context.getColor(R.color.night_color_text_default), widget.findViewById<TextView>(R.id.title_text_view).currentTextColor)
        // The 200x100 leaf image cropped to the default square widget size.
        assertEquals(100 to 100, widget.backgroundSize())
        val rows = Launcher.rows(widget.findViewById(R.id.note_list_view))
        // Checklist markers are stripped and the blank second line yields no row, so four lines
        // give three rows.
        assertEquals(listOf("done", "todo", "plain"), rows.map { it.text(R.id.lwgdgt) })
        // Checked and unchecked lines get the star checks and the plain line gets nt_bg_night, all
        // on the left check while the right one is gone.
        assertEquals(listOf(R.drawable.chk_star_check, R.drawable.chk_star_uncheck, R.drawable.nt_bg_night), rows.map { it.icon(R.id.iv_check) })
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.iv_check2).visibility)
    }

    @Test
    fun layoutOneTodoSkinsPutTheCheckOnTheRightAndOtherSkinsShowNone() {
        Launcher.start(NoteItem("c", "C", "~~gone~~\nkeep", "", "bgFlower"), NoteItem("d", "D", "- [x] x", "", "none"))

        val right = Launcher.rows(Launcher.show(placeBoundTo("c")).findViewById(R.id.note_list_view))
        // bgFlower puts the check on the right: the struck line shows nt_bg_top and the unstruck
        // one nt_bg_top_night.
        assertEquals(listOf(R.drawable.nt_bg_top, R.drawable.nt_bg_top_night), right.map { it.icon(R.id.iv_check2) })
        assertEquals(View.GONE, right[0].findViewById<View>(R.id.iv_check).visibility)
        val none = Launcher.rows(Launcher.show(placeBoundTo("d")).findViewById(R.id.note_list_view)).single()
        // The none skin hides both checks, even for a checklist line.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.iv_check, R.id.iv_check2).map { none.findViewById<View>(it).visibility })
    }

    @Test
    fun titleIsCenteredOnlyForSkinsThatAskForIt() {
        Launcher.start(NoteItem("c", "C", "x", "", "overall"), NoteItem("d", "D", "y", "", "none"))

        val (centered, plain) = listOf("c", "d").map { note ->
            val widget = Launcher.show(placeBoundTo(note))
            // Measures and lays the widget out at 400x200, so view positions are real.
            widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            widget.layout(0, 0, 400, 200)
            val title = widget.findViewById<View>(R.id.title_text_view)
            val header = widget.findViewById<View>(R.id.title_content_layout)
            // The title's left edge, the left it would have if centred in the header's padded
            // width, and the header's left padding. For example, width 400, padding 16 on each
            // side and title width 100 give 16 + (368 - 100) / 2 = 150.
            Triple(title.left, header.paddingLeft + (header.width - header.paddingLeft - header.paddingRight - title.width) / 2, header.paddingLeft)
        }
        assertEquals(centered.second, centered.first)
        assertTrue(centered.first > centered.third)
        // Without centering, the title sits at the header's left padding.
        assertEquals(plain.third, plain.first)
    }

    @Test
    fun tapsOpenTheNoteAndTheSettingsIconOpensTheConfigureScreen() {
        Launcher.start(a, b)
        val id = placeBoundTo("b")
        val widget = Launcher.show(id)

        // next_view opens the bound note with the opennote link.
        widget.findViewById<View>(R.id.next_view).performClick()
        assertEquals("notewidget://opennote?uniqueId=b", shadowOf(Launcher.context).nextStartedActivity.dataString)
        val list = widget.findViewById<ListView>(R.id.note_list_view)
        // Any row, here the third, opens the same note.
        Launcher.clickRow(list, Launcher.rows(list)[2])
        assertEquals("notewidget://opennote?uniqueId=b", shadowOf(Launcher.context).nextStartedActivity.dataString)
        widget.findViewById<View>(R.id.settings_image_view).performClick()
        val config = shadowOf(Launcher.context).nextStartedActivity
        assertEquals(ComponentName(Launcher.context, NoteConfigActivity::class.java), config.component)
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // The settings icon opens the configure screen for this widget with fromSetting set.
        assertTrue(config.getBooleanExtra("fromSetting", false))
    }

    @Test
    fun unboundWidgetShowsTheFirstNoteAndNoNotesShowTheEmptyState() {
        Launcher.start(a, b)
        // An unbound widget falls back to the first stored note.
        assertEquals("A", Launcher.show(Launcher.place(NoteProvider::class.java, R.layout.note_widget_layout)).text(R.id.title_text_view))

        Launcher.start()
        val empty = Launcher.show(Launcher.place(NoteProvider::class.java, R.layout.note_widget_layout))
        // With no notes, the title is empty and the settings icon starts the createnote link
        // instead.
        assertEquals("", empty.text(R.id.title_text_view))
        assertTrue(Launcher.rows(empty.findViewById(R.id.note_list_view)).isEmpty())
        empty.findViewById<View>(R.id.settings_image_view).performClick()
        assertEquals("notewidget://createnote", shadowOf(Launcher.context).nextStartedActivity.dataString)
    }

    @Test
    fun removingAWidgetDropsItsBinding() {
        Launcher.start(a, b)
        val id = placeBoundTo("b")

        // An explicit ACTION_APPWIDGET_DELETED sent to NoteProvider, as the host sends when a
        // widget is removed.
        Launcher.context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(Launcher.context, NoteProvider::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        )
        Launcher.idle()

        // Restarts so the lookup reads storage, not memory.
        Launcher.restart()
        assertNull(NoteWidgetHelper.getNoteWidgetByWidgetId(Launcher.context, id))
    }

    @Test
    fun resizingRedrawsTheBackgroundForTheNewSize() {
        Launcher.start(a, b)
        val id = placeBoundTo("b")

        val size = Bundle()
        // Sets min and max to the same 220x110 dp, so there is only one size to draw for.
        listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH).forEach { size.putInt(it, 220) }
        listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).forEach { size.putInt(it, 110) }
        AppWidgetManager.getInstance(Launcher.context).updateAppWidgetOptions(id, size)
        Launcher.idle()

        // 220x110 has the image's 2:1 ratio, so the whole 200x100 image is kept instead of being
        // cropped to a square.
        assertEquals(200 to 100, Launcher.show(id).backgroundSize())
    }
}
