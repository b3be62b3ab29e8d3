/*
 * Draws the home-screen note widget. Each instance is bound to one note by its unique id, and
 * every redraw fills a RemoteViews from that note and its skin, or falls back to an empty state.
 * onUpdate picks each instance's note in this order: its saved binding, then a pending pin id in
 * NoteWidgetPin, then the first note in the list. saveAndUpdateAppWidget stores a binding and
 * broadcasts ACTION_APPWIDGET_UPDATE back to this provider, so changes reach the screen through
 * onUpdate. The pin id is shared state that whichever of onReceive or onUpdate sees first
 * consumes, and a 50 ms Timer then posts noteWidgetAdded on the EventBus.
 */
package com.ralvidex.dknote

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider

import com.blankj.utilcode.util.ImageUtils

import java.util.Timer

class NoteProvider : HomeWidgetProvider() {

    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, NoteProvider::class.java)
    }


    /**
     * Wires the click targets for a widget that shows a note. The body and empty views open
     * MainActivity with the opennote deep link for id, while the settings icon opens
     * NoteConfigActivity for this widget with fromSetting set.
     */
    private fun setupAppOpenIntent(context: Context, views: RemoteViews, id: String, widgetId: Int) {
        //打开app
        val launchIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("notewidget://opennote?uniqueId=${id}"))
        views.setOnClickPendingIntent(R.id.next_view, launchIntent)
        views.setEmptyView(R.id.note_list_view, R.id.empty_view)
        views.setOnClickPendingIntent(R.id.empty_view, launchIntent)
        views.setOnClickPendingIntent(R.id.empty_background_image_view, launchIntent)
        val intent = Intent(context, NoteConfigActivity::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        intent.putExtra("fromSetting", true)
        // The widget id is the request code because PendingIntent matching ignores extras. With
        // one shared code, FLAG_UPDATE_CURRENT would rewrite a single intent, and every widget's
        // settings icon would carry the last widget's id.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        views.setOnClickPendingIntent(R.id.settings_image_view, pendingIntent)
    }


    /**
     * Resets the widget to a blank state when no note can be shown: an empty list adapter, no
     * title, the default background and tints, and no background image.
     */
    private fun setupEmptyOpenIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val intent = Intent(context, NoteService::class.java)
        //定义一些加载数据
        intent.putExtra("extra_unique_id", "")
        intent.putExtra("extra_content", "")
        intent.putExtra("extra_background_color", "")
        intent.putExtra("extra_skin_id", "")
        // Setting the intent's own URI as its data makes intents with different extras compare
        // unequal, so the launcher does not reuse a list factory built for other content.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.note_list_view, intent)
        views.setTextViewText(R.id.title_text_view, "")
        views.setInt(R.id.widget_mask_view, "setColorFilter", Color.TRANSPARENT)
        views.setImageViewResource(R.id.widget_bg_view, R.drawable.block_corner_10dp)
        views.setImageViewResource(R.id.background_image_view, 0)
        val textColor = ContextCompat.getColor(context, R.color.color_658585)
        views.setInt(R.id.settings_image_view, "setColorFilter", ContextCompat.getColor(context, R.color.color_1b1527))
        views.setInt(R.id.widget_bg_view, "setColorFilter", textColor)

        // With no notes at all, every tap opens MainActivity to create one; otherwise taps open
        // the config screen to pick a note for this widget.
        if (NoteWidgetHelper.getNoteItemList(context).isEmpty()) {
            //创建
            val launchIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("notewidget://createnote"))
            views.setOnClickPendingIntent(R.id.next_view, launchIntent)
            views.setEmptyView(R.id.note_list_view, R.id.empty_view)
            views.setOnClickPendingIntent(R.id.empty_view, launchIntent)
            views.setOnClickPendingIntent(R.id.settings_image_view, launchIntent)
        } else {
            //设置
            val intent = Intent(context, NoteConfigActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            intent.putExtra("fromSetting", true)
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            views.setOnClickPendingIntent(R.id.next_view, pendingIntent)
            views.setEmptyView(R.id.note_list_view, R.id.empty_view)
            views.setOnClickPendingIntent(R.id.empty_view, pendingIntent)
            views.setOnClickPendingIntent(R.id.settings_image_view, pendingIntent)
        }
    }

    /**
     * Returns the widget's current size in pixels, converted from the dp options the launcher
     * reports.
     */
    private fun getWidgetSize(context: Context, widgetId: Int): Pair<Int, Int> {
        val isPortrait: Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Portrait pairs min width with max height, and landscape pairs max width with min height,
        // matching how launchers report the cell extents for each orientation.
        val sw: Int = when {
            isPortrait -> AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            else -> AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        }
        val sh: Int = when {
            isPortrait -> AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            else -> AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }
        // Missing options read as 0, which performUpdate replaces with 110 dp. For example, 160 dp
        // at density 2.75 gives 440 px.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sw.toFloat(), context.resources.displayMetrics).toInt()
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sh.toFloat(), context.resources.displayMetrics).toInt()
        return width to height
    }

    /**
     * Drops the stored binding for each removed widget so its id no longer maps to a note; a null
     * array does nothing.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        appWidgetIds?.forEach {
            NoteWidgetHelper.removeNoteWidgetByWidgetId(context, it)
        }
    }


    /**
     * A resize changes how the background image is cropped, so this sends an update broadcast for
     * this one id, which onUpdate handles as a redraw.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(
            context, appWidgetManager, appWidgetId, newOptions
        )
        val ids = intArrayOf(appWidgetId)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, NoteProvider::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(intent)
    }

    /**
     * super.onReceive runs first and dispatches update broadcasts to onUpdate, which may already
     * consume the pin id. This branch then handles only broadcasts that still carry a widget id
     * while a pin is pending.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val bundle = intent.extras
        if (bundle != null) {
            val widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val uniqueId = NoteWidgetPin.pinNoteWidgetUniqueId
            // INVALID_APPWIDGET_ID is 0, so only real ids pass. The pin is cleared before saving,
            // so a later broadcast cannot bind it again.
            if (widgetId > 0 && !TextUtils.isEmpty(uniqueId)) {
                NoteWidgetPin.pinNoteWidgetUniqueId = ""
                saveAndUpdateAppWidget(context, widgetId, uniqueId)
                //延时通知界面widget已经添加成功
                Timer().let { it.schedule(ReceiveTimerTask(it), 50) }
            }
        }
    }

    /**
     * Binds widgetId to the note, then asks every widget showing that note to redraw. An empty
     * uniqueId does nothing, and an invalid widgetId skips the save but still triggers the redraw.
     */
    fun saveAndUpdateAppWidget(context: Context, widgetId: Int, uniqueId: String) {
        if (!TextUtils.isEmpty(uniqueId)) {
            if (widgetId > AppWidgetManager.INVALID_APPWIDGET_ID) {
                NoteWidgetHelper.saveNoteWidgetData(context, NoteWidgetData(widgetId, uniqueId))
            }
            // This includes the widget just saved, so a new binding always leads to at least one
            // update broadcast.
            val widgetIds = NoteWidgetHelper.getNoteWidgetIdsByUniqueId(context, uniqueId)
            if (widgetIds.isNotEmpty()) {
                val intent = Intent (AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, NoteProvider::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                context.sendBroadcast(intent)
            }
        }
    }


    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        val componentName = getComponentName(context)
        // Uses every instance of this provider, not just appWidgetIds, so any update broadcast
        // redraws all of them.
        val widgetIds = appWidgetManager.getAppWidgetIds(componentName)
        widgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.note_widget_layout)
            // The binding stored for this widget, or null when it has never been bound.
            val nwd = NoteWidgetHelper.getNoteWidgetByWidgetId(context, widgetId)
            var noteUniqueId: String? = nwd?.nt_unique_id
            if (noteUniqueId == null) {
                //进行状态判断
                val uniqueId = NoteWidgetPin.pinNoteWidgetUniqueId
                // A pending pin id belongs to the widget being added. It is cleared first so the
                // next unbound widget in this loop does not take it too.
                if (!TextUtils.isEmpty(uniqueId)) {
                    NoteWidgetPin.pinNoteWidgetUniqueId = ""
                    //实现数据持久化保存
                    saveAndUpdateAppWidget(context, widgetId, uniqueId)
                    //实现普通样式信息填充
                    val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, uniqueId)
                    if (noteItem != null) {
                        performUpdate(context, widgetId, views, noteItem)
                        setupAppOpenIntent(context, views, uniqueId, widgetId)
                    }
                    //延时通知界面widget已经添加成功
                    Timer().let { it.schedule(UpdateTimerTask(it), 50) }
                } else {
                    // Falls back to the first note. This choice is not saved as a binding, so the
                    // lookup runs again on each update until the widget is bound.
                    noteUniqueId = NoteWidgetHelper.getFirstItemUniqueId(context)
                    if (!TextUtils.isEmpty(noteUniqueId)) {
                        // TextUtils.isEmpty is true for null, so the id is non-null here.
                        val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, noteUniqueId!!)
                        if (noteItem != null) {
                            performUpdate(context, widgetId, views, noteItem)
                            setupAppOpenIntent(context, views, noteUniqueId, widgetId)
                        } else {
                            setupEmptyOpenIntent(context, views, widgetId)
                        }
                    } else {
                        setupEmptyOpenIntent(context, views, widgetId)
                    }
                }
            } else {
                val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, noteUniqueId)
                if (noteItem != null) {
                    performUpdate(context, widgetId, views, noteItem)
                    setupAppOpenIntent(context, views, noteUniqueId, widgetId)
                } else {
                    setupEmptyOpenIntent(context, views, widgetId)
                }
            }
            // Pushes the full layout first; notifying the list afterwards makes its factory reload
            // rows from the adapter intent set above.
            appWidgetManager.updateAppWidget(widgetId, views)
            // 局部更新
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.note_list_view)
        }
    }

    /**
     * Fills views from a note and its skin: list adapter and row tap template, title text and
     * colour, background tint, mask, content tint, a cropped background image and paddings.
     */
    fun performUpdate(context: Context, widgetId: Int, views: RemoteViews, note: NoteItem) {
        val skinItem: NoteSkin = NoteSkinHelper.getNoteSkinById(context, note.nt_skin_id.orEmpty())
        // nt_bgcolor holds hex digits without '#', such as FFF2B0 or 80FFF2B0. An empty value
        // becomes null, which leaves the colour choice to the skin helpers.
        val backgroundColor: Int? = if (TextUtils.isEmpty(note.nt_bgcolor)) null else Color.parseColor("#" + note.nt_bgcolor)

        //数据填充
        val intent = Intent(context, NoteService::class.java)
        //定义一些加载数据
        intent.putExtra("extra_unique_id", note.nt_unique_id)
        intent.putExtra("extra_content", note.nt_content)
        intent.putExtra("extra_background_color", note.nt_bgcolor)
        intent.putExtra("extra_skin_id", note.nt_skin_id)
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.note_list_view, intent)
        val launchIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("notewidget://opennote?uniqueId=${note.nt_unique_id}"))
        // List rows fill in this template, so tapping any row opens the note in MainActivity.
        views.setPendingIntentTemplate(R.id.note_list_view, launchIntent)
        views.setTextViewText(R.id.title_text_view, note.nt_title)
        views.setTextColor(R.id.title_text_view, NoteSkinHelper.getTitleTextColor(context, skinItem, backgroundColor))
        views.setInt(R.id.settings_image_view, "setColorFilter", NoteSkinHelper.getTitleTextColor(context, skinItem, backgroundColor))
        if (skinItem.titleCenter) {
            views.setInt(R.id.title_content_layout, "setGravity", Gravity.CENTER)
        } else {
            views.setInt(R.id.title_content_layout, "setGravity", Gravity.CENTER_VERTICAL)
        }
        views.setImageViewResource(R.id.widget_bg_view, R.drawable.block_corner_10dp)
        views.setInt(R.id.widget_bg_view, "setColorFilter", NoteSkinHelper.getBgColor(context, skinItem, backgroundColor))
        views.setInt(R.id.widget_mask_view, "setColorFilter", Color.BLACK)
        // The mask is tinted black. Alpha 20 of 255 darkens the title strip slightly when the skin
        // asks for it, and 0 hides it.
        if (skinItem.titleMask) {
            views.setInt(R.id.widget_mask_view, "setAlpha", 20)
        } else {
            views.setInt(R.id.widget_mask_view, "setAlpha", 0)
        }
        views.setInt(R.id.note_list_item_content_view, "setColorFilter", skinItem.contentColor)
        // A transparent content colour sets alpha 0, which hides the view; any other colour makes
        // it fully opaque at 255.
        if (skinItem.contentColor == Color.TRANSPARENT) {
            views.setInt(R.id.note_list_item_content_view, "setAlpha", 0)
        } else {
            views.setInt(R.id.note_list_item_content_view, "setAlpha", 255)
        }

        // Resource 0 clears any image left over from a previous skin.
        if (skinItem.bgImage == null) {
            views.setImageViewResource(R.id.background_image_view, 0)
        } else {
            val d = ContextCompat.getDrawable(context, skinItem.bgImage)
            if (d != null) {
                val b = ImageUtils.drawable2Bitmap(d)

                // Crops the skin image, centred, to the widget's aspect ratio so it fills the
                // widget without stretching.
                var (width, height) = getWidgetSize(context, widgetId)
                // 尺寸无效时使用默认大小
                if (width <= 0 || height <= 0) {
                    width = CommonUtil.dp2px(context, 110f)
                    height = CommonUtil.dp2px(context, 110f)
                }
                // bscale is the widget's width-to-height ratio, and cscale is the image's.
                val bscale = width.toDouble() / height.toDouble()
                val cscale = b.width.toDouble() / b.height.toDouble()

                // When the widget is relatively narrower than the image, the full height is kept
                // and the width is cut. For example, a widget of 300x150 px (2.0) and an image of
                // 1000x400 (2.5) give sourceWidth 800, an x offset of 100 and a crop of 800x400.
                if (bscale < cscale) {
                    val sourceWidth = b.height * bscale
                    var newBitmap = ImageUtils.clip(b, ((b.width - sourceWidth) / 2f).toInt(), 0, sourceWidth.toInt(), b.height)
                    // The corner radius is 10 dp scaled by image pixels per widget pixel:
                    // 400/150*10 ≈ 26.7 dp. Once the image is scaled to the widget, its corners
                    // match the 10 dp background.
                    newBitmap = ImageUtils.toRoundCorner(newBitmap, CommonUtil.dp2px(context, (newBitmap.height / height.toDouble() * 10f).toFloat()).toFloat())
                    views.setImageViewBitmap(R.id.background_image_view, newBitmap)
                } else {
                    // Otherwise the full width is kept and the height is cut. A widget of 300x150
                    // (2.0) and an image of 400x400 (1.0) give sourceHeight 200, a y offset of
                    // 100, a crop of 400x200 and a radius of 400/300*10 ≈ 13.3 dp.
                    val sourceHeight = b.width / bscale
                    var newBitmap = ImageUtils.clip(b, 0, ((b.height - sourceHeight) / 2f).toInt(), b.width, sourceHeight.toInt())
                    newBitmap = ImageUtils.toRoundCorner(newBitmap, CommonUtil.dp2px(context, (newBitmap.width / width.toDouble() * 10f).toFloat()).toFloat())
                    views.setImageViewBitmap(R.id.background_image_view, newBitmap)
                }
            }
        }

        // Skin margins in dp become padding on the title layout: on both sides horizontally, and
        // only at the bottom vertically.
        val paddingHorizontal = CommonUtil.dp2px(context, skinItem.marginHorizontal)
        val paddingVertical = CommonUtil.dp2px(context, skinItem.marginVertical)
        if (TextUtils.isEmpty(note.nt_title)) {
            views.setViewVisibility(R.id.title_bg_view, View.VISIBLE)
            views.setViewPadding(R.id.title_layout, paddingHorizontal, 0, paddingHorizontal, paddingVertical)
        } else {
            views.setViewVisibility(R.id.title_bg_view, View.VISIBLE)
            views.setViewPadding(R.id.title_layout, paddingHorizontal, 0, paddingHorizontal, paddingVertical)
        }
    }

}
