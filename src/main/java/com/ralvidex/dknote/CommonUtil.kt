/*
 * Converts dp to pixels and recolours drawables.
 */
package com.ralvidex.dknote

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object CommonUtil {
    /**
     * Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, which becomes
     * 28.
     */
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

/// 替换图形的填充颜色
fun Drawable.overrideColor(color: Int) {
    if (this is GradientDrawable) setColor(color) else setTint(color)
}
