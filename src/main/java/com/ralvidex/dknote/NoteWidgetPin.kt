/*
 * Asks the launcher to pin either the note-list widget or a single-note widget. Pin requests need
 * Android 8.0 (API 26) or later and a launcher that accepts them; otherwise a toast is shown.
 * Before sending a request, the code records what is being pinned in pinNoteListWidget or
 * pinNoteWidgetUniqueId. Nothing in this object resets those fields. When c_2.a returns -1, a
 * dialog offers to open settings instead of sending the request.
 */
package com.ralvidex.dknote

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.widget.Toast
import c1.c_2
import com.muugi.shortcut.core.Shortcut
import v0.a_2

// 用于窗口小部件的固定
object NoteWidgetPin {

    // 是否为固定 便签列表/指定便签 窗口小部件
    var pinNoteListWidget = false
    /**
     * Set only by requestPinNoteWidget, to the note id of the latest request.
     */
    var pinNoteWidgetUniqueId = ""

    /**
     * Builds a popup from string resources and shows it.
     */
    fun finishPinWidget(activity: Activity) {
        val popupDialog = a_2.a_3(activity)
            .d(true)
            .c(true)
            .e(true)
            .a(
                activity.getString(R.string.popup_dialog_title_normal),
                activity.getString(R.string.popup_dialog_msg_handle_widget_go),
                activity.getString(R.string.popup_dialog_btn_right),
                activity.getString(R.string.popup_dialog_btn_right_go),
                {},
                null,
                true
            )
        // The safe call skips showing when the builder returns null.
        popupDialog?.F()

    }

    // 固定便签列表小部件
    fun requestPinNoteListWidget(activity: Activity): Boolean {
        // isRequestPinAppWidgetSupported and requestPinAppWidget exist only from API 26, so older
        // devices go straight to the toast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mAppWidgetManager = activity.getSystemService(AppWidgetManager::class.java)

            val appWidgetProvider = ComponentName(activity, NoteListProvider::class.java)

            // 如果支持添加窗口小部件
            if(mAppWidgetManager.isRequestPinAppWidgetSupported) {
                // Any result other than -1 lets the request go ahead; only -1 leads to the
                // settings dialog.
                val permission = c_2.a(activity)

                // 权限判断
                if(permission != -1) {
                    // An explicit intent to NoteListProvider, so the success broadcast from the
                    // launcher is delivered to that provider.
                    val pinnedWidgetCallbackIntent = Intent(
                        activity,
                        NoteListProvider::class.java
                    )

                    // The callback targets NoteListProvider, and the note widget uses
                    // NoteProvider. The intents differ, so the two PendingIntents stay separate
                    // despite both using request code 0. FLAG_MUTABLE lets the launcher fill in
                    // EXTRA_APPWIDGET_ID, which the providers read from the callback.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, pinnedWidgetCallbackIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                                PendingIntent.FLAG_MUTABLE
                    )
                    // Set before the request because the success broadcast arrives only after the
                    // user confirms. If the user declines, the flag stays true, since nothing here
                    // clears it.
                    pinNoteListWidget = true
                    mAppWidgetManager.requestPinAppWidget(appWidgetProvider, null, successCallback)
                    // true means the request was handed to the launcher, not that the widget was
                    // placed.
                    return true
                } else {
                // 无权限，引导用户到设置中开启
                    val popupDialog = a_2.a_3(activity)
                        .d(true)
                        .c(true)
                        .e(true)
                        .a(
                            null,
                            activity.getString(R.string.popup_dialog_msg_enable_widget),
                            activity.getString(R.string.popup_dialog_btn_right),
                            activity.getString(R.string.popup_dialog_btn_right_enable),
                            { Shortcut.singleInstance.openSetting(activity) },
                            null,
                            false
                        )
                    popupDialog?.F()
                }
            } else {
                // Reached when the current launcher reports that it does not accept pin requests.
                Toast.makeText(activity, activity.getString(R.string.toast_msg_widget_not_supported), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_msg_widget_not_supported), Toast.LENGTH_SHORT).show()
        }
        // false covers every path where no request was sent: old API level, an unsupported
        // launcher, or a -1 from c_2.a.
        return false
    }

    // 固定指定便签
    fun requestPinNoteWidget(activity: Activity, uniqueId: String): Boolean {
        // Same flow as requestPinNoteListWidget, but it targets NoteProvider and records the note
        // id instead of the list flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mAppWidgetManager = activity.getSystemService(AppWidgetManager::class.java)

            val appWidgetProvider = ComponentName(activity, NoteProvider::class.java)

            // 如果支持添加窗口小部件
            if(mAppWidgetManager.isRequestPinAppWidgetSupported) {
                val permission = c_2.a(activity)

                // 权限判断
                if(permission != -1) {
                    val pinnedWidgetCallbackIntent = Intent(
                        activity,
                        NoteProvider::class.java
                    )

                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, pinnedWidgetCallbackIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                                PendingIntent.FLAG_MUTABLE
                    )
                    // Written just before the request. A second call overwrites it, so only the
                    // latest note id is kept if several requests are outstanding.
                    pinNoteWidgetUniqueId = uniqueId
                    mAppWidgetManager.requestPinAppWidget(appWidgetProvider, null, successCallback)
                    return true
                } else {
                    // 无权限，引导用户到设置中开启
                    val popupDialog = a_2.a_3(activity)
                        .d(true)
                        .c(true)
                        .e(true)
                        .a(
                            null,
                            activity.getString(R.string.popup_dialog_msg_enable_widget),
                            activity.getString(R.string.popup_dialog_btn_right),
                            activity.getString(R.string.popup_dialog_btn_right_enable),
                            { Shortcut.singleInstance.openSetting(activity) },
                            null,
                            false
                        )
                    popupDialog?.F()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.toast_msg_widget_not_supported), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_msg_widget_not_supported), Toast.LENGTH_SHORT).show()
        }
        // As above, false means no pin request was sent.
        return false
    }
}
