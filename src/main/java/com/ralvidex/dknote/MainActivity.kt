package com.ralvidex.dknote

import android.app.Activity
import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The screen every widget opens, with notewidget://createnote or notewidget://opennote?uniqueId=
 * as its data. The note editor is not part of this project, so it shows nothing of its own.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.type == EMessageType.noteWidgetAdded) {
            NoteWidgetPin.finishPinWidget(this)
        }
    }
}
