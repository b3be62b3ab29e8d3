/*
 * Serializable record linking an app widget id to a note's unique id.
 */
package com.ralvidex.dknote

import kotlinx.serialization.Serializable

@Serializable
data class NoteWidgetData(
    var app_widget_id: Int = 0,
    var nt_unique_id: String
)
