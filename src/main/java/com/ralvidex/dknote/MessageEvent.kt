/*
 * Event type that MainActivity receives over EventBus; noteWidgetAdded makes it finish widget
 * pinning.
 */
package com.ralvidex.dknote

enum class EMessageType {
    noteWidgetAdded
}

data class MessageEvent(val type: EMessageType)
