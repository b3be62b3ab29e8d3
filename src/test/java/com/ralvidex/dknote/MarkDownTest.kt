/*
 * Checks MarkDown's result as text, colour, strike flag and checklist flag. The layers must nest
 * checklist first, then font, then strike, and any line that does not match a whole pattern is
 * kept unchanged with no colour.
 */
package com.ralvidex.dknote

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkDownTest {
    private fun parse(line: String) = MarkDown(line).run { listOf(mkText, mkTextColor, mkStrike, mkCookie) }

    @Test
    fun checklistColourAndStrikeNestInThatOrder() {
        assertEquals(listOf("milk", Color.parseColor("#D81B60"), true, 1), parse("- [x] <font color=\"#D81B60\">~~milk~~</font>"))
        assertEquals(listOf("bread", null, false, 1), parse("- [ ] bread"))
        assertEquals(listOf("done", null, true, 1), parse("- [X] done"))
        // An eight-digit colour is read as ARGB, so 0x80 becomes the alpha.
        assertEquals(listOf("dim", 0x80112233.toInt(), false, 0), parse("<font color=\"#80112233\">dim</font>"))
        assertEquals(listOf("gone", null, true, 0), parse("~~gone~~"))
    }

    @Test
    fun anythingElseIsPlainTextKeptAsItIs() {
        // A named colour, an unclosed strike, a checklist marker without its space and a strike
        // not spanning the whole line all fail matchEntire.
        listOf("<font color=\"red\">x</font>", "~~open", "-[ ] tight", "~~a~~ and b", "plain").forEach {
            assertEquals(listOf(it, null, false, 0), parse(it))
        }
    }
}
