/*
 * Supplies one widget list row per non-empty note line. The note's id, raw text, background colour
 * hex and skin id are read once from the launching intent. generateLineData runs on onCreate and
 * onDataSetChanged: it splits the text into lines, parses each through MarkDown, trims it, and
 * stores the text, character offsets, colour, strike flag and cookie in arrayLineData. getViewAt
 * renders one entry with setLineContent and attaches a fill-in intent carrying the note id.
 * setContent instead builds one spanned string for the whole note, using the same offset scheme.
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
import androidx.core.graphics.toColorInt

class NoteRemoteViewsFactory(private val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {
    /**
     * Missing extras become empty strings, so the later isEmpty checks choose the fallbacks.
     */
    private val mUniqueId = intent.getStringExtra(NoteService.EXTRA_UNIQUE_ID) ?: ""
    private val mContent = intent.getStringExtra(NoteService.EXTRA_CONTENT) ?: ""
    /**
     * Stored without a leading '#'; "#" is prepended before toColorInt parses it, so "336699"
     * becomes the colour #336699.
     */
    private val mBackgroundColor = intent.getStringExtra(NoteService.EXTRA_BACKGROUIND_COLOR) ?: ""
    private val mSkinId = intent.getStringExtra(NoteService.EXTRA_SKIN_ID) ?: ""
    /**
     * Rebuilt by generateLineData. getCount and getViewAt read from it, so its size is the number
     * of rows.
     */
    var arrayLineData: MutableList<LineData> = arrayListOf()

    /**
     * 生成行数据的集合
     */
    private fun generateLineData(context: Context) {
        val ntSkin: NoteSkin = NoteSkinHelper.getNoteSkinById(context, mSkinId)
        val ntBgColor = if (!TextUtils.isEmpty(mBackgroundColor)) {
            "#$mBackgroundColor".toColorInt()
        } else null

        val lines = mContent.lines()
        if(lines.isEmpty()) return

        // Clearing first keeps a repeated onDataSetChanged from appending a second copy of every
        // line.
        arrayLineData.clear()
        var pos = 0
        lines.forEachIndexed { idx, item ->
            val md = MarkDown(item)
            val text = md.mkText.trim()
            // Lines that are blank after trimming produce no row, so a row position can differ
            // from the source line index.
            if (text.isEmpty().not()) {
                val startPos = pos
                // endPos is exclusive. For the content "ab\ncd", the first entry spans 0..2 and
                // pos moves to 3; the second spans 3..5.
                val endPos = pos + text.length
                // A colour parsed from the line's markup takes precedence; otherwise
                // NoteSkinHelper derives one from the skin and the optional background colour.
                val ntTxtColor = md.mkTextColor ?: NoteSkinHelper.getTextColor(context, ntSkin, ntBgColor)
                // The extra 1 accounts for the newline that joins this line to the next one in the
                // combined text.
                if (idx < lines.size - 1) {
                    pos += text.length + 1
                } else {
                    pos += text.length
                }
                arrayLineData.add(
                    LineData(
                        text, startPos, endPos,
                        ntTxtColor, md.mkStrike, md.mkCookie
                    )
                )
            }
        }
    }

    /**
     * 设置全部字符串的颜色
     */
    private fun setContent(context: Context, rv: RemoteViews, content: String, ntSkin: NoteSkin, ntBgColor: Int?) {
        val lines = content.lines()
        if(lines.isEmpty()) return

        val listLineData: MutableList<LineData> = mutableListOf()
        var text = ""
        var pos = 0
        lines.forEachIndexed { idx, item ->
            val md = MarkDown(item)
            val curText = md.mkText.trim()
            if (curText.isEmpty().not()) {
                val startPos = pos
                val endPos = pos + curText.length
                val ntTxtColor = md.mkTextColor ?: NoteSkinHelper.getTextColor(context, ntSkin, ntBgColor)
                if (idx < lines.size - 1) {
                    // The newline appended here is the same one counted in pos, so the stored
                    // offsets index into text exactly.
                    text += "$curText\n"
                    pos += curText.length + 1
                } else {
                    text += curText
                    pos += curText.length
                }
                listLineData.add(
                    LineData(
                        curText, startPos, endPos,
                        ntTxtColor, md.mkStrike, md.mkCookie
                    )
                )
            }
        }

        // The text is empty when every line trims to nothing, and the view is then cleared.
        if (TextUtils.isEmpty(text)) {
            rv.setTextViewText(R.id.lwgdgt, "")
        } else {
            val spanText = SpannableString(text)
            listLineData.forEach {
                var foregroundColor = it.mTextColor
                if (it.mStrike) {
                    // 删除线的行使用半透明的文字颜色
                    val red = (foregroundColor shr 16) and 0xff
                    val green = (foregroundColor shr  8) and 0xff
                    val blue = foregroundColor and 0xff
                    foregroundColor = Color.argb(128, red, green, blue)
                    spanText.setSpan(
                        StrikethroughSpan(), it.mStartPos, it.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                spanText.setSpan(
                    ForegroundColorSpan(foregroundColor), it.mStartPos, it.mEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // This base colour applies to characters outside every span, such as the joining
            // newlines.
            val color = NoteSkinHelper.getTextColor(context, ntSkin, ntBgColor)
            rv.setTextColor(R.id.lwgdgt, color)
            rv.setTextViewText(R.id.lwgdgt, spanText)
        }
    }

    /**
     * 设置一行的显示内容
     */
    private fun setLineContent(context: Context, rv: RemoteViews, lineData: LineData) {
        val ntSkin: NoteSkin = NoteSkinHelper.getNoteSkinById(context, mSkinId)
        val ntBgColor = if (!TextUtils.isEmpty(mBackgroundColor)) {
            "#$mBackgroundColor".toColorInt()
        } else null

        if (TextUtils.isEmpty(lineData.mText)) {
            rv.setTextViewText(R.id.lwgdgt, "")
        } else {
            val spanText = SpannableString(lineData.mText)
            var foregroundColor = lineData.mTextColor
            if (lineData.mStrike) {
                // 删除线的行使用半透明的文字颜色
                val red = (foregroundColor shr 16) and 0xff
                val green = (foregroundColor shr  8) and 0xff
                val blue = foregroundColor and 0xff
                foregroundColor = Color.argb(128, red, green, blue)
                // Each row holds a single line, so the spans cover 0..length of that line. The
                // stored start and end offsets are not used here.
                spanText.setSpan(
                    StrikethroughSpan(), 0, lineData.mText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spanText.setSpan(
                ForegroundColorSpan(foregroundColor), 0, lineData.mText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val color = NoteSkinHelper.getTextColor(context, ntSkin, ntBgColor)
            rv.setTextColor(R.id.lwgdgt, color)
            rv.setTextViewText(R.id.lwgdgt, spanText)
        }

        // Layout type 0 shows iv_check; any other value shows iv_check2. The unused image view is
        // hidden. A struck line gets the checked icon and an unstruck line the unchecked one. A
        // non-zero cookie replaces the skin's icon with the star variant.
        if (ntSkin.todoMode) {
            if (ntSkin.layoutType == 0) {
                rv.setViewVisibility(R.id.iv_check, View.VISIBLE)
                rv.setViewVisibility(R.id.iv_check2, View.GONE)
                if (lineData.mStrike) {
                    if (lineData.mCookie != 0) {
                        rv.setImageViewResource(R.id.iv_check, R.drawable.chk_star_check)
                    } else {
                        rv.setImageViewResource(R.id.iv_check, ntSkin.check)
                    }
                } else {
                    if (lineData.mCookie != 0) {
                        rv.setImageViewResource(R.id.iv_check, R.drawable.chk_star_uncheck)
                    } else {
                        rv.setImageViewResource(R.id.iv_check, ntSkin.uncheck)
                    }
                }
            } else {
                rv.setViewVisibility(R.id.iv_check, View.GONE)
                rv.setViewVisibility(R.id.iv_check2, View.VISIBLE)
                if (lineData.mStrike) {
                    if (lineData.mCookie != 0) {
                        rv.setImageViewResource(R.id.iv_check2, R.drawable.chk_star_check)
                    } else {
                        rv.setImageViewResource(R.id.iv_check2, ntSkin.check)
                    }
                } else {
                    if (lineData.mCookie != 0) {
                        rv.setImageViewResource(R.id.iv_check2, R.drawable.chk_star_uncheck)
                    } else {
                        rv.setImageViewResource(R.id.iv_check2, ntSkin.uncheck)
                    }
                }
            }
        } else {
            rv.setViewVisibility(R.id.iv_check, View.GONE)
            rv.setViewVisibility(R.id.iv_check2, View.GONE)
        }
    }

    override fun onCreate() {
        generateLineData(context)
    }

    override fun onDataSetChanged() {
        generateLineData(context)
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        // Empty content reports no rows, whatever arrayLineData holds.
        if (TextUtils.isEmpty(mContent)) return 0
        return arrayLineData.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_item)
        // Position must be below getCount(); otherwise the list lookup throws.
        setLineContent(context, rv, arrayLineData[position])

        // The fill-in intent carries the note's unique id so the click handler knows which note was tapped
        val fillInIntent = Intent().apply {
            // Every row carries the same id, so the click identifies the note but not which line
            // was tapped.
            putExtra("com.ralvidex.dknote.NOTE_ITEM", mUniqueId)
        }
        rv.setOnClickFillInIntent(R.id.main_layout, fillInIntent)
        return rv
    }

    override fun getLoadingView(): RemoteViews? {
        // If you return null, a default loading view will be used. By returning null in this
        // method, the default loading view will always be used. To use your custom loading
        // view, return a RemoteViews object.
        return null
    }

    /**
     * All rows inflate widget_item, so only one view type exists.
     */
    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are plain positions and are declared unstable below, because rows are rebuilt from the
     * content on each data change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false
}
