/*
 * Keeps track of which home-screen widget shows which note, and reads the note list that the
 * home_widget plugin stores. Widget records are cached in noteWidgetList. Each widget accessor
 * reloads the cache from SharedPreferences through SpUtil while the cache is empty. Every save or
 * removal writes the whole list back as JSON under SPKEY_NOTE_WIDGET_LIST.
 */
package com.ralvidex.dknote

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object NoteWidgetHelper {


    /**
     * An empty list is treated as not yet loaded, so accessors keep re-reading storage until at
     * least one record exists.
     */
    var noteWidgetList = ArrayList<NoteWidgetData>()

    // 获取第一个便签的nt_unique_id，空则返回null
    fun getFirstItemUniqueId(context: Context): String? {
        val list = getNoteItemList(context)
        return if(list.isNotEmpty()) list[0].nt_unique_id else null
    }

    // 从便签列表中获取指定的便签
    fun getNoteItemByUniqueId(context: Context, uniqueId: String): NoteItem? {
        val list = getNoteItemList(context)
        // firstOrNull returns null both when the list is empty and when no note has this id.
        return list.firstOrNull {it.nt_unique_id == uniqueId }
    }


    // 从便签列表中获取所有便签
    fun getNoteItemList(context: Context): List<NoteItem> {
        val json = HomeWidgetPlugin
            .getData(context)
            .getString("note_list", "[]")
        // A missing key falls back to "[]", which decodes to an empty list; a malformed string
        // makes decodeFromString throw.
        return Json.decodeFromString(json ?: "[]")
    }

    // 获取所有便签Widget的id
    fun getAllNoteWidgetIds(context: Context): IntArray {
        if(noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }

        return noteWidgetList.map{ it.app_widget_id }.toIntArray()
    }

    // 获取指定nt_unique_id对应的所有Widget的id
    fun getNoteWidgetIdsByUniqueId(context: Context, uniqueId: String): IntArray {
        if(noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        // One note can be shown by several widgets. For example, records (5,"a"), (7,"a") and
        // (9,"b") queried with "a" give [5, 7].
        return noteWidgetList.filter { it.nt_unique_id==uniqueId }.map{ it.app_widget_id }.toIntArray()
    }


    // 从本地存储中读取Widget列表
    fun initNoteWidgetList(context: Context) {
        val wlist = SpUtil.getString(SPKEY_NOTE_WIDGET_LIST, context)
                ?: "[]"
        if(wlist.isNotEmpty()) {
            // Replaces the cache wholesale with the stored list rather than merging into it.
            noteWidgetList = Json.decodeFromString(wlist)
        }
    }

    // 保存WidgetData
    fun saveNoteWidgetData(context: Context, data: NoteWidgetData) {
        if(noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }


        // The widget id is the key: a record with the same id is replaced in place, otherwise the
        // data is appended, so a save never adds a second record for one id.
        var hasFound = false
        for ( i in 0 until noteWidgetList.size) {
            if(noteWidgetList[i].app_widget_id == data.app_widget_id) {
                noteWidgetList[i] = data
                hasFound = true
                break
            }
        }
        if(!hasFound) {
            noteWidgetList.add(data)
        }
        // The full list is serialised and committed on every save.
        SpUtil.putString(SPKEY_NOTE_WIDGET_LIST, Json.encodeToString(noteWidgetList), context)
    }

    // 根据指定的AppWidgetId来获取对应的便签
    fun getNoteWidgetByWidgetId(context: Context, appWidgetId: Int): NoteWidgetData? {
        if(noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        for (item in noteWidgetList) {
            if(item.app_widget_id == appWidgetId) {
                return  item
            }
        }
        return null
    }

    fun removeNoteWidgetByWidgetId(context: Context, appWidgetId: Int) {
        if(noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        // Only the first matching record is removed, and the list is written back even when no id
        // matched.
        for ( i in 0 until noteWidgetList.size) {
            if(noteWidgetList[i].app_widget_id == appWidgetId) {
                noteWidgetList.removeAt(i)
                break
            }
        }
        // An emptied list still encodes as "[]", which is not blank, so SpUtil stores it and later
        // reads find no widgets.
        SpUtil.putString(SPKEY_NOTE_WIDGET_LIST, Json.encodeToString(noteWidgetList), context)
    }
}
