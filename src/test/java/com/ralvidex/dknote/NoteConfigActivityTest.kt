/*
 * Drives NoteConfigActivity, the screen that binds a widget id to a note, under Robolectric, with
 * notes stored by Launcher.start. Each test opens the screen with a widget id and the fromSetting
 * extra, then acts on its RecyclerView of note previews. It checks the activity result, the stored
 * binding and the widget the launcher would show.
 */
package com.ralvidex.dknote

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Insets
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteConfigActivityTest {
    private val a = NoteItem("a", "A", "first", "", null)
    /**
     * Ten lines, the first a checked checklist item, with the innerCheck skin, so both the
     * preview's cut and the skin's check images can be seen.
     */
    private val b = NoteItem("b", "B", "- [x] paid\n" + (2..10).joinToString("\n") { "line $it" }, "", "innerCheck")

    private fun open(widgetId: Int, fromSetting: Boolean = false): NoteConfigActivity {
        val intent = Intent(Launcher.context, NoteConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("fromSetting", fromSetting)
        // setup() creates, starts, resumes and shows the activity, so the list has laid out its
        // view holders before tests look them up.
        return Robolectric.buildActivity(NoteConfigActivity::class.java, intent).setup().get()
    }

    private fun NoteConfigActivity.list() = findViewById<RecyclerView>(R.id.rv_list)

    @Test
    fun tapOnANoteBindsTheWidgetRedrawsItAndReturnsOk() {
        Launcher.start(a, b)
        val id = Launcher.place(NoteProvider::class.java, R.layout.note_widget_layout)
        val screen = open(id)

        // Position 1 is note b, following the stored order.
        val preview = screen.list().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("B", preview.text(R.id.tv_note_item_title))
        preview.performClick()
        // Lets main-looper work posted by the click run before the checks.
        Launcher.idle()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(id, shadowOf(screen).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(screen.isFinishing)
        // The binding is read back by widget id and the host view shows the new title, so the
        // click both saved the binding and redrew the widget.
        assertEquals("b", NoteWidgetHelper.getNoteWidgetByWidgetId(Launcher.context, id)!!.nt_unique_id)
        assertEquals("B", Launcher.show(id).text(R.id.title_text_view))
    }

    @Test
    fun previewKeepsEightLinesAndMarksTheCut() {
        Launcher.start(b)
        val lines = open(1).list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_note_content_list)

        val rows = (0 until lines.adapter!!.itemCount).map { lines.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("paid") + (2..7).map { "line $it" } + "line 8...", rows.map { it.text(R.id.tv_note_item_content) })
        // The to-do skin's checks: the checklist line's own box, the skin's unchecked image for the rest.
        val checks = rows.take(2).map { it.icon(R.id.iv_note_item_left_check) }
        assertEquals(listOf(R.drawable.ic_ballot_black_24dp, R.drawable.nt_bg_night), checks)
    }

    @Test
    fun aRowReboundToAnotherNoteTakesOnlyThatSkinsImageAlignment() {
        // The leaf and bamboo skins align their images differently, so rebinding row 0 to position
        // 1 shows whether the old skin's rule is cleared.
        Launcher.start(NoteItem("l", "L", "x", "", "bgLeaf"), NoteItem("m", "M", "y", "", "bgBamboo"))
        val list = open(1).list()
        val row = list.findViewHolderForAdapterPosition(0) as QuickViewHolder
        // As the list does when it reuses the stretched leaf row for the right-pinned bamboo note.
        (list.adapter as NoteConfigAdapter).bindViewHolder(row, 1)

        val rules = (row.getView<ImageView>(R.id.iv_note_item_img).layoutParams as RelativeLayout.LayoutParams).rules
        // A rules entry of 0 means the rule is removed; ALIGN_RIGHT points at the row root.
        assertEquals(listOf(0, R.id.ll_note_item_root), listOf(RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT).map { rules[it] })
    }

    @Test
    fun headerSitsBelowTheStatusBarAndItsBackButtonCancels() {
        // With no notes, the list shows its empty item holding the no_data text.
        Launcher.start()
        val screen = open(1)
        // Robolectric gives no status bar, so the test hands the screen a 24px one.
        val statusBar = WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build()
        screen.window.decorView.dispatchApplyWindowInsets(statusBar)
        screen.window.decorView.requestLayout()
        Launcher.idle()

        assertNull(screen.actionBar)
        val back = screen.findViewById<View>(R.id.iv_back)
        val at = IntArray(2).also { back.getLocationInWindow(it) }
        // The back icon's top in window coordinates equals the 24px inset, so the header starts
        // right under the status bar.
        assertEquals(24, at[1])
        // The empty state is the first child of the list's first child view.
        val empty = (screen.list().getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertEquals(screen.getString(R.string.no_data), empty.text.toString())
        back.performClick()
        // Back returns RESULT_CANCELED and finishes, leaving the widget unconfigured.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun openedFromSettingsWhileTheMainScreenIsOpenItClosesAllAndRestarts() {
        Launcher.start(a)
        // MainActivity is created, so ActivityCollector lists it and isMainActCreated is true.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val screen = open(7, fromSetting = true)

        assertTrue(main.isFinishing)
        assertTrue(screen.isFinishing)
        // The restarted screen is the configure screen again, with the same widget id 7 and
        // fromSetting cleared.
        val restarted = shadowOf(Launcher.context).nextStartedActivity
        assertEquals(ComponentName(Launcher.context, NoteConfigActivity::class.java), restarted.component)
        assertEquals(7, restarted.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertFalse(restarted.getBooleanExtra("fromSetting", false))
    }
}
