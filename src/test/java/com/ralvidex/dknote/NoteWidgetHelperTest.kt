/*
 * Saves widget-to-note bindings, restarts to force them to be read from storage, and checks
 * lookups by note, by widget and across all widgets.
 */
package com.ralvidex.dknote

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteWidgetHelperTest {
    @Test
    fun bindingsAreSavedFoundListedAndRemovedAcrossRestarts() {
        Launcher.start()
        val context = Launcher.context
        // Widget 2 is saved for a and then for b; the later save replaces the earlier one, so a
        // keeps only widget 1.
        listOf(1 to "a", 2 to "a", 3 to "b", 2 to "b").forEach { (id, note) ->
            NoteWidgetHelper.saveNoteWidgetData(context, NoteWidgetData(id, note))
        }

        // restart drops in-memory caches, so the lookups below show the data was written to
        // storage.
        Launcher.restart()
        assertArrayEquals(intArrayOf(1), NoteWidgetHelper.getNoteWidgetIdsByUniqueId(context, "a"))
        assertArrayEquals(intArrayOf(2, 3), NoteWidgetHelper.getNoteWidgetIdsByUniqueId(context, "b"))
        assertEquals("b", NoteWidgetHelper.getNoteWidgetByWidgetId(context, 2)!!.nt_unique_id)

        NoteWidgetHelper.removeNoteWidgetByWidgetId(context, 1)
        Launcher.restart()
        assertNull(NoteWidgetHelper.getNoteWidgetByWidgetId(context, 1))
        assertArrayEquals(intArrayOf(2, 3), NoteWidgetHelper.getAllNoteWidgetIds(context))

        NoteWidgetHelper.removeNoteWidgetByWidgetId(context, 2)
        NoteWidgetHelper.removeNoteWidgetByWidgetId(context, 3)
        Launcher.restart()
        // Removing the last bindings leaves an empty array, not null.
        assertArrayEquals(intArrayOf(), NoteWidgetHelper.getAllNoteWidgetIds(context))
    }
}
