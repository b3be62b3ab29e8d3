package com.ralvidex.dknote

import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

/**
 * Posts noteWidgetAdded from the Timer thread, not the main thread.
 */
class ReceiveTimerTask: TimerTask()  {
    override fun run() {
        //发送事件到界面
        EventBus.getDefault().post(MessageEvent(EMessageType.noteWidgetAdded))
    }
}
