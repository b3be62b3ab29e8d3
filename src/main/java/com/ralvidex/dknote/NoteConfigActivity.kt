/*
 * An app-widget configuration screen that lists notes and ties the tapped note to the widget that
 * launched it. It reads the widget id and a "fromSetting" flag from the intent, and sets the
 * result to canceled first. setView creates the NoteConfigAdapter that setData then fills and
 * wires, so setView must run first. A tap saves the widget-note pairing through saveNoteWidget,
 * asks NoteProvider to redraw, and returns RESULT_OK with the widget id. A non-empty
 * NoteWidgetPin.pinNoteWidgetUniqueId instead makes the screen return RESULT_OK at once.
 */
package com.ralvidex.dknote

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

class NoteConfigActivity:Activity(){
    private var appWidgetId = 0
    private var fromSetting = false
    private lateinit var iv_back: ImageView
    private lateinit var rv_list: RecyclerView
    private var adapter: NoteConfigAdapter? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if(bundle!=null){
            // A missing id falls back to INVALID_APPWIDGET_ID, which is 0. The click handler needs
            // an id above 0, so taps then do nothing.
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            fromSetting = bundle.getBoolean("fromSetting",false)
        }

        // When opened from settings while the main activity exists, every activity in
        // ActivityCollector is finished and a fresh instance starts. The fresh intent carries only
        // the widget id and no "fromSetting" flag, so the new instance skips this branch.
        if(fromSetting){
            val app = NoteApplication.appInstance
            if(app?.isMainActCreated()==true){
                ActivityCollector.finishAll()

                val intent = Intent(this, NoteConfigActivity::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                startActivity(intent)
            }
        }

        // This is the default result, so leaving through iv_back or the back key reports the
        // configuration as canceled to the widget host.
        setResult(Activity.RESULT_CANCELED)

        setContentView(R.layout.activity_note_config)

        StatusBarUtil.setStatusBarTranslucent(this,true)

        if(!TextUtils.isEmpty(NoteWidgetPin.pinNoteWidgetUniqueId)){
            val result = Intent()
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId)
            setResult(Activity.RESULT_OK,result)
            finish()
        }

        setView()
        setData()
    }

    fun saveNoteWidget(item: NoteItem) {
        NoteWidgetHelper.saveNoteWidgetData(this, NoteWidgetData(appWidgetId, item.nt_unique_id))
        // Every widget showing this note gets the update broadcast, not only the one being
        // configured. The intent targets NoteProvider explicitly.
        val appWidgetIds = NoteWidgetHelper.getNoteWidgetIdsByUniqueId(this, item.nt_unique_id)
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null,this, NoteProvider::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            sendBroadcast(intent)
        }
    }

    fun setData() {
        val arrayList = NoteWidgetHelper.getNoteItemList(this)

        adapter?.submitList(arrayList)
        adapter?.setEmptyViewLayout(this,R.layout.item_no_data)
        adapter?.isEmptyViewEnable = true
        adapter?.setOnItemClickListener{ adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            if(appWidgetId>0) {
                val noteItem: NoteItem = adapter.getItem(position) as NoteItem
                saveNoteWidget(noteItem)

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(Activity.RESULT_OK, resultValue)
                finish()
            }
        }
    }

    fun setView() {
        iv_back = findViewById(R.id.iv_back)
        rv_list = findViewById(R.id.rv_list)

        iv_back.setOnClickListener {
            finish()
        }

        // The adapter is created only once, so a repeated setView call reuses it and keeps its
        // list.
        if(adapter==null){
            adapter = NoteConfigAdapter()
        }
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
    }
}
