package com.ralvidex.dknote

import java.util.TimerTask

import x2.c_2

/**
 * Posts noteWidgetAdded from the Timer thread, not the main thread.
 */
class ReceiveTimerTask: TimerTask()  {
    override fun run() {
        //发送事件到界面
        c_2.c().n(MessageEvent(EMessageType.noteWidgetAdded))
    }
}
