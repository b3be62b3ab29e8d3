package com.ralvidex.dknote

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

/**
 * Posts noteWidgetAdded from the Timer thread, not the main thread, then cancels that one-shot
 * timer so its thread ends.
 */
class UpdateTimerTask(private val timer: Timer): TimerTask()  {
    override fun run() {
        //发送事件到界面
        EventBus.getDefault().post(MessageEvent(EMessageType.noteWidgetAdded))
        timer.cancel()
    }
}
