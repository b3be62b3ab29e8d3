package com.ralvidex.dknote

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

class NoteContentAdapter(private var noteItem: NoteItem?): BaseQuickAdapter<LineData, QuickViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_content_line,parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: LineData?) {
        // The skin and colour come from the noteItem given to the constructor, not from the
        // LineData being bound.
        val ntSkin = NoteSkinHelper.getNoteSkinById(context, noteItem?.nt_skin_id ?: "")
        val ntBgColor = if(!TextUtils.isEmpty(noteItem?.nt_bgcolor)) Color.parseColor("#${noteItem?.nt_bgcolor}") else null

        val iv_left_check = holder.getView<ImageView>(R.id.iv_note_item_left_check)
        val iv_right_check = holder.getView<ImageView>(R.id.iv_note_item_right_check)
        val tv_content = holder.getView<TextView>(R.id.tv_note_item_content)

        // Text
        if (!TextUtils.isEmpty(item?.mText)) {
            val lineText = item!!.mText
            val spannableString = SpannableString(lineText)
            var textColor = item.mTextColor
            if (item.mStrike) {
                // Striking keeps the RGB channels and sets alpha to 128. For example, 0xFF336699
                // becomes 0x80336699.
                textColor = Color.argb(
                    128,
                    textColor shr 16 and 255,
                    textColor shr 8 and 255,
                    textColor and 255
                )
                spannableString.setSpan(StrikethroughSpan(), 0, lineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The span covers the whole line, so its colour shows over the TextView colour set
            // next.
            spannableString.setSpan(ForegroundColorSpan(textColor), 0, lineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_content.setTextColor(NoteSkinHelper.getTextColor(context,ntSkin,ntBgColor))
            tv_content.text = spannableString
        } else {
            // The text is cleared so a recycled row does not keep the previous line.
            tv_content.text = ""
        }

        // Check
        if (ntSkin.todoMode) {
            // layoutType 0 puts the check on the left. Any other value puts it on the right, and
            // the unused side is hidden.
            if (ntSkin.layoutType == 0) {
                iv_left_check.visibility = View.VISIBLE
                iv_right_check.visibility = View.GONE

                // A non-zero cookie uses the app's ballot or checkbox icons. A cookie of 0 uses
                // the skin's check or uncheck images. A null item counts as a non-zero cookie,
                // because null != 0.
                if (item?.mStrike == true) {
                    if (item?.mCookie != 0) {
                        iv_left_check.setImageResource(R.drawable.ic_ballot_black_24dp)
                    } else {
                        iv_left_check.setImageResource(ntSkin.check)
                    }
                } else if (item?.mCookie != 0) {
                    iv_left_check.setImageResource(R.drawable.ic_new_checkbox_line)
                } else {
                    iv_left_check.setImageResource(ntSkin.uncheck)
                }
            } else {
                iv_left_check.visibility = View.GONE
                iv_right_check.visibility = View.VISIBLE

                if (item?.mStrike == true) {
                    if (item?.mCookie != 0) {
                        iv_right_check.setImageResource(R.drawable.ic_ballot_black_24dp)
                    } else {
                        iv_right_check.setImageResource(ntSkin.check)
                    }
                } else if (item?.mCookie != 0) {
                    iv_right_check.setImageResource(R.drawable.ic_new_checkbox_line)
                } else {
                    iv_right_check.setImageResource(ntSkin.uncheck)
                }
            }
        } else {
            iv_left_check.visibility = View.GONE
            iv_right_check.visibility = View.GONE
        }
    }
}
