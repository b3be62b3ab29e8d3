/*
 * Runs as a Robolectric JUnit test that feeds a notes JSON file to Launcher.start, then places and
 * shows two widgets and prints what each displays. The note-list widget prints its header and one
 * line per row, and the note widget prints its title and its rows with a check marker.
 * Launcher.start runs before either widget is placed.
 */
package com.ralvidex.dknote

import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: stores the notes of the JSON file named by -Dnotes where the notes app does, places
 * a note-list widget and a note widget as a launcher would, and prints what each shows.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetStart {
    private fun View.line(id: Int): String {
        val view = findViewById<TextView>(id)
        val text = view.text
        val struck = text is Spanned && text.getSpans(0, text.length, StrikethroughSpan::class.java).isNotEmpty()
        // A hidden view yields "", so blank fields are dropped later. Struck text is wrapped, so a
        // struck "Milk" prints "~~Milk~~".
        return if (view.visibility != View.VISIBLE) "" else if (struck) "~~$text~~" else text.toString()
    }

    @Test
    fun run() {
        // Falls back to example/notes.json when -Dnotes is unset. readText throws if the file is
        // absent.
        Launcher.start(File(System.getProperty("notes", "example/notes.json")).readText())

        val list = Launcher.show(Launcher.place(NoteListProvider::class.java, R.layout.note_list_widget))
        println("Note-list widget: ${list.line(R.id.widget_header)}")
        val notes = Launcher.rows(list.findViewById(R.id.widget_note_list))
        if (notes.isEmpty()) println("  ${list.line(R.id.empty_view)}")
        // Empty parts are dropped before joining, so a row with only content prints "- content"
        // with no colon.
        notes.forEach { println("  - ${listOf(it.line(R.id.li_title), it.line(R.id.li_content)).filter(String::isNotEmpty).joinToString(": ")}") }

        val note = Launcher.show(Launcher.place(NoteProvider::class.java, R.layout.note_widget_layout))
        println("Note widget: ${note.line(R.id.title_text_view)}")
        val lines = Launcher.rows(note.findViewById(R.id.note_list_view))
        if (lines.isEmpty()) println("  ${note.line(R.id.empty_view)}")
        lines.forEach {
            // Takes the first visible one of the two check icons. With neither visible, the row
            // prints with no prefix.
            val check = listOf(R.id.iv_check, R.id.iv_check2).map { id -> it.findViewById<ImageView>(id) }
                .firstOrNull { icon -> icon.visibility == View.VISIBLE }
            // The bracketed prefix is the resource entry name of the id returned by icon for the
            // visible view.
            val icon = check?.let { icon -> "[${it.resources.getResourceEntryName(it.icon(icon.id))}] " } ?: ""
            println("  $icon${it.line(R.id.lwgdgt)}")
        }
    }
}
