/*
 * Binds each note as a preview card in the configuration list. The note's skin and its optional
 * hex background colour decide the card's colours, paddings, header mask, content tint and
 * background image. The note text goes to a nested NoteContentAdapter through setContentLines,
 * which keeps only a short, trimmed excerpt. A tap on a nested line is forwarded as a tap on the
 * card, so the listener set by NoteConfigActivity sees every tap.
 */
package com.ralvidex.dknote

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.blankj.utilcode.util.ImageUtils
import java.util.ArrayList

class NoteConfigAdapter: BaseQuickAdapter<NoteItem,QuickViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_note_config,parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: NoteItem?) {
        val ntSkin = NoteSkinHelper.getNoteSkinById(context, item?.nt_skin_id ?: "")
        // nt_bgcolor is stored without the '#', so "FF8800" is parsed as "#FF8800". When it is
        // empty the value is null and the skin helpers choose the colour.
        val ntBgColor = if(!TextUtils.isEmpty(item?.nt_bgcolor)) Color.parseColor("#"+item?.nt_bgcolor) else null
        val rl_container = holder.getView<RelativeLayout>(R.id.rl_note_item_container)
        val iv_img = holder.getView<ImageView>(R.id.iv_note_item_img)
        val rl_header = holder.getView<RelativeLayout>(R.id.rl_note_item_header)
        val ll_header = holder.getView<RelativeLayout>(R.id.ll_note_item_header)
        val iv_header = holder.getView<ImageView>(R.id.iv_note_item_header)
        val tv_title = holder.getView<TextView>(R.id.tv_note_item_title)
        val rl_content = holder.getView<RelativeLayout>(R.id.rl_note_item_content)
        val iv_content = holder.getView<ImageView>(R.id.iv_note_content)
        val rv_content_list = holder.getView<RecyclerView>(R.id.rv_note_content_list)

        // Each bind builds a new content adapter for the nested list.
        val adapter = NoteContentAdapter(item)
        // onItemClick fires this adapter's own listener with the card's position from this bind,
        // so a tap on a line acts like a tap on the card.
        adapter.setOnItemClickListener{ _, _, _ -> onItemClick(rl_container, position) }
        rv_content_list.layoutManager = LinearLayoutManager(context)
        rv_content_list.adapter = adapter

        // 标题
        tv_title.text = item?.nt_title
        tv_title.setTextColor(NoteSkinHelper.getTitleTextColor(context,ntSkin,ntBgColor))

        var content = item?.nt_content ?: ""
        setContentLines(adapter,content,ntSkin,ntBgColor)

        // The rounded shape is tinted with the background colour from the skin or the note. If the
        // drawable cannot be loaded, the container gets no background.
        var rectangle = ContextCompat.getDrawable(context,R.drawable.shape_corner)
        if(rectangle!=null) {
            rectangle.overrideColor(NoteSkinHelper.getBgColor(context,ntSkin,ntBgColor))
        }
        rl_container.background = rectangle

        // Skins with a visible border centre the header. All other skins only centre it
        // vertically.
        if(ntSkin.borderVisible){
            ll_header.gravity = Gravity.CENTER
        } else{
            ll_header.gravity = Gravity.CENTER_VERTICAL
        }

        // 根据皮肤调整内边距
        val padding_left = CommonUtil.dp2px(context,ntSkin.marginHorizontal)
        val padding_top = CommonUtil.dp2px(context,ntSkin.marginVertical)
        val padding_bottom = CommonUtil.dp2px(context,ntSkin.marginVertical)
        val padding_right = CommonUtil.dp2px(context,ntSkin.marginHorizontal)

        // 标题，有标题的话，内容向上靠
        if(TextUtils.isEmpty(item?.nt_title)) {
            rl_header.visibility = View.GONE
            rl_content.setPadding(padding_left, padding_top, padding_right, padding_bottom)
        } else{
            rl_header.visibility = View.VISIBLE
            rl_content.setPadding(padding_left, 0, padding_right, padding_bottom)
        }

        // 遮罩
        iv_header.setColorFilter(Color.BLACK)
        if(ntSkin.titleMask){
            iv_header.imageAlpha = 20
        } else{
            iv_header.imageAlpha = 0
        }

        iv_content.setColorFilter(ntSkin.contentColor)
        // A content colour of 0 is fully transparent, so the tint view is hidden rather than
        // drawn.
        if(ntSkin.contentColor==0){
            iv_content.imageAlpha = 0
        } else{
            iv_content.imageAlpha = 255
        }

        if(ntSkin.bgImage==null) {
            // Resource 0 clears any image left from a recycled row.
            iv_img.setImageResource(0)
        } else {
            // 背景图
            val dr = ContextCompat.getDrawable(context, ntSkin.bgImage)
            if(dr!=null) {
                val roundness = CommonUtil.dp2px(context,10F).toFloat()
                iv_img.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.drawable2Bitmap(dr),roundness))
            }

            // The layout params are cast to RelativeLayout.LayoutParams, so iv_img must sit in a
            // RelativeLayout.
            val layoutParams = iv_img.layoutParams as RelativeLayout.LayoutParams
            // A recycled row still holds the rules of the note it showed before, so they go first.
            listOf(RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_BOTTOM).forEach(layoutParams::removeRule)
            // The X value selects the horizontal alignment to ll_note_item_root: -1 aligns left, 0
            // stretches between both edges, 1 aligns right. Any other value adds no horizontal
            // rule.
            if (ntSkin.imageAlingX == -1) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ll_note_item_root)
            } else if (ntSkin.imageAlingX == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ll_note_item_root)
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ll_note_item_root)
            } else if (ntSkin.imageAlingX == 1) {
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ll_note_item_root)
            }

            // The Y value works the same way: -1 aligns top, 0 stretches between top and bottom, 1
            // aligns bottom.
            if (ntSkin.imageAlingY == -1) {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_note_item_root)
            } else if (ntSkin.imageAlingY == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_note_item_root)
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_note_item_root)
            } else if (ntSkin.imageAlingY == 1) {
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_note_item_root)
            }
        }
    }

    // 渲染内容数据
    private fun setContentLines(adapter: NoteContentAdapter, content: String, ntSkin: NoteSkin, ntBgColor: Int?) {
        // Each line is parsed by MarkDown and trimmed, and blank lines are skipped. Positions
        // count a '\n' after every line except the last.
        val lines = content.lines()
        if (lines.isEmpty()) {
            return
        }
        val listLineData = ArrayList<LineData>()

        // current_position is the start offset of the next kept line, and current_length is the
        // running text length used for the cut-off.
        var current_position = 0
        var current_length = 0

        for(idx in 0 until lines.size) {
            val markDown = MarkDown(lines[idx])
            val mkText = markDown.mkText.trim()
            if (mkText.length > 0) {
                val lineData =
                    LineData(
                        mkText,
                        current_position,
                        current_position + mkText.length,
                        markDown.mkTextColor ?: NoteSkinHelper.getTextColor(context,ntSkin,ntBgColor),
                        markDown.mkStrike,
                        markDown.mkCookie
                    )
                if(idx<lines.size-1) {
                    current_length += mkText.length + "\n".length
                    current_position += mkText.length + 1
                } else {
                    current_length += mkText.length
                }
                listLineData.add(lineData)
                // The preview stops after 8 kept lines or once the length passes 180. Example:
                // three 100-character lines give 101 after the first and 202 after the second, so
                // it stops with two lines and appends "..." to the second.
                if (listLineData.size >= 8 || current_length > 180) {
                    // The ellipsis is added only when more lines follow, even if those lines are
                    // blank.
                    if(idx<lines.size-1) {
                        lineData.mText = lineData.mText + "..."
                    }
                    break
                }
            }
        }
        adapter.submitList(listLineData)
    }
}
