package com.ralvidex.dknote

import android.graphics.Color

/**
 * Parses the markup of one note line, outermost first: "- [ ] " / "- [x] " checklist,
 * <font color="#RRGGBB"> or "#AARRGGBB", then ~~strike~~. Anything else stays plain text.
 */
class MarkDown(line: String) {
    var mkText: String = line
    var mkTextColor: Int? = null
    var mkStrike = false
    var mkCookie = 0

    init {
        CHECK.matchEntire(mkText)?.let {
            mkCookie = 1
            mkStrike = it.groupValues[1] != " "
            mkText = it.groupValues[2]
        }
        FONT.matchEntire(mkText)?.let {
            mkTextColor = Color.parseColor("#" + it.groupValues[1])
            mkText = it.groupValues[2]
        }
        STRIKE.matchEntire(mkText)?.let {
            mkStrike = true
            mkText = it.groupValues[1]
        }
    }

    companion object {
        private val CHECK = Regex("""- \[([ xX])] (.*)""")
        private val FONT = Regex("""<font color="#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})">(.*)</font>""")
        private val STRIKE = Regex("""~~(.*)~~""")
    }
}
