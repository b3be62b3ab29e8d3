/*
 * Maps a skin id to a NoteSkin preset and picks the background and text colors for a note. The
 * background is resolved first: a color set on the skin beats the note's own color, which beats
 * the night background resource. Text color then takes the skin's own text color if set. Otherwise
 * it looks the resolved background up in mapColor, and only when no entry matches does it fall
 * back to a luminance test. A color value of 0 means "not set" throughout, so fully transparent
 * black can never be chosen through a skin field.
 */
package com.ralvidex.dknote

import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.content.ContextCompat

object NoteSkinHelper {

    /**
     * Keys are background colors and values are the text color paired with each. Lookups need an
     * exact ARGB match, so a background that differs only in alpha finds no entry. The first pair
     * is read through NoteApplication.appInstance with !!, so the application instance must be set
     * before anything first touches this object, or initialization throws. Because this is a
     * public var, the text-color methods use whatever map is current when they are called.
     */
    var mapColor: Map<Int, Int> = mapOf(
        Pair(
            ContextCompat.getColor(
                NoteApplication.appInstance!!.applicationContext,
                R.color.night_color_background
            ),
            ContextCompat.getColor(
                NoteApplication.appInstance!!.applicationContext,
                R.color.night_color_text_default
            )
        ),
        Pair(
            Color.parseColor("#FFFAE3CE"), //暖橙
            Color.parseColor("#FF663101")
        ),
        Pair(
            Color.parseColor("#FFCDF0EB"), //青绿
            Color.parseColor("#FF054037")
        ),
        Pair(
            Color.parseColor("#FFD9E8FF"), //蓝色
            Color.parseColor("#FF2D589B")
        ),
        Pair(
            Color.parseColor("#FFD4CDF0"), //紫色
            Color.parseColor("#FF190F40")
        ),
        Pair(
            Color.parseColor("#FFFFD9E9"), //粉色
            Color.parseColor("#FF952353")
        ),
        Pair(
            Color.parseColor("#FFB7E4EB"), //浅蓝
            Color.parseColor("#FF002F37") //深蓝
        ),
        Pair(
            Color.parseColor("#FFBFDCEB"), //湖蓝
            Color.parseColor("#FF2B7499")
        ),
        Pair(
            Color.parseColor("#FFB5D2FF"), //宝蓝
            Color.parseColor("#FF07275A")
        ),
        Pair(
            Color.parseColor("#FFC2BFF1"), //紫色
            Color.parseColor("#FF302C6D")
        ),
        Pair(
            Color.parseColor("#FFA1E19B"), //草绿
            Color.parseColor("#FF0B4C05")
        ),
        Pair(
            Color.parseColor("#FFDDE1B0"), //浅绿
            Color.parseColor("#FF555A23")
        ),
        Pair(
            Color.parseColor("#FFDCBDA0"), //中棕
            Color.parseColor("#FF925C29")
        ),
        Pair(
            Color.parseColor("#FFF6CEB5"), //浅棕
            Color.parseColor("#FF431A01") //深棕
        ),
        Pair(
            Color.parseColor("#FFF6DA7E"), //中黄
            Color.parseColor("#FF503F06") //深黄
        )
    )

    /**
     * Returns the body text color for a note from its skin and optional own background. Order
     * matters: a nonzero skin text color returns before any background is computed.
     */
    fun getTextColor(context: Context, ntSkin: NoteSkin, ntBgColor: Int?): Int {
        if (ntSkin.textDefColor != 0)
            return ntSkin.textDefColor
        val backgroundColor = getBgColor(context, ntSkin, ntBgColor)
        // Exact lookup, e.g. if the resolved background equals the night_color_background key, the
        // result is night_color_text_default.
        val getColor = mapColor.get(backgroundColor)
        return if (getColor != null) getColor
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Color.luminance(backgroundColor) > 0.5) {
                Color.parseColor("#ff1B1B1B")
            } else {
                Color.parseColor("#FFFFFFFF")
            }
        } else {
            // Below API 24 there is no brightness test, so every unmapped background gets dark
            // text, dark backgrounds included.
            Color.parseColor("#ff1B1B1B")
        }
    }

    /**
     * Resolves step for step like getTextColor with the same constants; a change to one has to be
     * repeated in the other for title and body to stay alike.
     */
    fun getTitleTextColor(context: Context, ntSkin: NoteSkin, ntBgColor: Int?): Int {
        if (ntSkin.textDefColor != 0)
            return ntSkin.textDefColor
        val backgroundColor = getBgColor(context, ntSkin, ntBgColor)
        val getColor = mapColor.get(backgroundColor)
        return if (getColor != null) getColor
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Color.luminance(backgroundColor) > 0.5) {
                Color.parseColor("#ff1B1B1B")
            } else {
                Color.parseColor("#FFFFFFFF")
            }
        } else {
            Color.parseColor("#ff1B1B1B")
        }
    }

    /**
     * The context is used only for the final resource lookup. With ntBgColor null and a skin
     * bgColor of 0, the result is always the night_color_background resource.
     */
    fun getBgColor(context: Context, ntSkin: NoteSkin, ntBgColor: Int?): Int {
        if (ntSkin.bgColor != 0)
            return ntSkin.bgColor
        return ntBgColor ?: ContextCompat.getColor(context, R.color.night_color_background)
    }

    /**
     * Each call builds a new NoteSkin, matching the id by string equality against the ENoteSkin
     * values. Arguments are positional, so their meaning follows NoteSkin's constructor order, and
     * any reordering there must be mirrored in every branch.
     */
    fun getNoteSkinById(context: Context, id: String): NoteSkin {
        if (id == ENoteSkin.none.value)
            return NoteSkin(
                id,
                false,
                false,
                false,
                false,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                null,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.overall.value)
            // Same drawables as none; only the boolean flags differ.
            return NoteSkin(
                id,
                true,
                false,
                true,
                false,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                null,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.splitCheck.value)
            // The only preset whose two background drawables are the check pair.
            return NoteSkin(
                id,
                true,
                true,
                true,
                true,
                0,
                R.drawable.nt_bg_check,
                R.drawable.nt_bg_check_night,
                null,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.overallCheck.value)
            // Like overall, but the last flag is set and the integer after the flags is 1.
            return NoteSkin(
                id,
                true,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                null,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.innerCheck.value)
            // The only preset with nonzero values in the last four slots: two colors and two 8f
            // floats.
            return NoteSkin(
                id,
                true,
                false,
                true,
                true,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                null,
                0,
                0,
                0,
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#ff1B1B1B"),
                8f,
                8f
            )
        else if (id == ENoteSkin.bgBamboo.value)
            // From here on, presets pass a third drawable where the earlier ones pass null;
            // bgBamboo sets the integer after it to 1, bgLeaf leaves it 0.
            return NoteSkin(
                id,
                false,
                false,
                false,
                true,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                R.drawable.nt_bg_bb,
                1,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.bgLeaf.value)
            return NoteSkin(
                id,
                false,
                false,
                false,
                true,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                R.drawable.nt_bg_leaf,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        else if (id == ENoteSkin.bgFlower.value)
            // Top-image presets use a drawable with its _night counterpart and set two color
            // slots. bgRainbow, bgCarrot and bgSpring share the top3 pair and differ only in the
            // third drawable and first color.
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top,
                R.drawable.nt_bg_top_night,
                R.drawable.nt_bg_flower1,
                0,
                0,
                Color.parseColor("#FFDBF1FF"),
                0,
                Color.parseColor("#FF1A71A8"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgFlower2.value)
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top2,
                R.drawable.nt_bg_top2_night,
                R.drawable.nt_bg_flower2,
                0,
                0,
                Color.parseColor("#FFFAE2EF"),
                0,
                Color.parseColor("#FF1F1F1F"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgRainbow.value)
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top3,
                R.drawable.nt_bg_top3_night,
                R.drawable.nt_bg_rainbow,
                0,
                0,
                Color.parseColor("#FFFCFFFF"),
                0,
                Color.parseColor("#FF1A71A8"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgSun.value)
            // Unlike its neighbours, bgSun leaves the integer after the flags at 0.
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                0,
                R.drawable.nt_bg_top4,
                R.drawable.nt_bg_top4_night,
                R.drawable.nt_bg_sun,
                0,
                0,
                Color.parseColor("#FFF5F0F7"),
                0,
                Color.parseColor("#FF1F1F1F"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgFlag.value)
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top5,
                R.drawable.nt_bg_top5_night,
                R.drawable.nt_bg_flag,
                0,
                0,
                Color.parseColor("#FFF5FEFF"),
                0,
                Color.parseColor("#FF1F1F1F"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgCarrot.value)
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top3,
                R.drawable.nt_bg_top3_night,
                R.drawable.nt_bg_carrot,
                0,
                0,
                Color.parseColor("#FFFAE2EF"),
                0,
                Color.parseColor("#FF1F1F1F"),
                0f,
                0f,
            )
        else if (id == ENoteSkin.bgSpring.value)
            return NoteSkin(
                id,
                false,
                false,
                true,
                true,
                1,
                R.drawable.nt_bg_top3,
                R.drawable.nt_bg_top3_night,
                R.drawable.nt_bg_spring,
                0,
                0,
                Color.parseColor("#FFFFFDE7"),
                0,
                Color.parseColor("#FF1F1F1F"),
                0f,
                0f,
            )
        else {
            // Any unrecognised id falls back to the none preset. The returned id is
            // ENoteSkin.none.value, not the id passed in, so a caller reading it back sees the
            // fallback.
            return NoteSkin(
                ENoteSkin.none.value,
                false,
                false,
                false,
                false,
                0,
                R.drawable.nt_bg,
                R.drawable.nt_bg_night,
                null,
                0,
                0,
                0,
                0,
                0,
                0f,
                0f
            )
        }
    }
}
