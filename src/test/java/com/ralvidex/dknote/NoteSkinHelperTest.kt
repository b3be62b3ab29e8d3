/*
 * Checks how NoteSkinHelper picks colours. A skin's own text or background colour wins. Without
 * one, a known note background maps to a paired text colour, and otherwise brightness picks white
 * or near-black. With no colour at all, the night defaults are used, and unknown skin ids resolve
 * to the none skin.
 */
package com.ralvidex.dknote

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteSkinHelperTest {
    private val context = Launcher.context
    private fun skin(id: String) = NoteSkinHelper.getNoteSkinById(context, id)

    @Test
    fun textColourComesFromTheSkinThenThePairedColourThenTheBrightness() {
        val plain = skin("none")
        assertEquals(Color.parseColor("#ff1B1B1B"), NoteSkinHelper.getTextColor(context, skin("innerCheck"), Color.BLACK))
        // The light #FFFAE3CE note colour maps to its paired dark brown text.
        assertEquals(Color.parseColor("#FF663101"), NoteSkinHelper.getTextColor(context, plain, Color.parseColor("#FFFAE3CE")))
        assertEquals(context.getColor(R.color.night_color_text_default), NoteSkinHelper.getTitleTextColor(context, plain, null))
        assertEquals(Color.parseColor("#ff1B1B1B"), NoteSkinHelper.getTitleTextColor(context, plain, Color.WHITE))
        // A dark unpaired background such as #FF102030 gets white text, while white gets
        // #ff1B1B1B.
        assertEquals(Color.WHITE, NoteSkinHelper.getTextColor(context, plain, Color.parseColor("#FF102030")))
    }

    @Test
    fun backgroundComesFromTheSkinThenTheNoteAndUnknownSkinsArePlain() {
        assertEquals(Color.parseColor("#FFDBF1FF"), NoteSkinHelper.getBgColor(context, skin("bgFlower"), Color.RED))
        assertEquals(Color.RED, NoteSkinHelper.getBgColor(context, skin("none"), Color.RED))
        assertEquals(context.getColor(R.color.night_color_background), NoteSkinHelper.getBgColor(context, skin("none"), null))
        assertEquals(skin("none"), skin("no-such-skin"))
    }
}
