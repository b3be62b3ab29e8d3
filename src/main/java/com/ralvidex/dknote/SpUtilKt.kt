package com.ralvidex.dknote

// 便签小部件列表
const val SPKEY_NOTE_WIDGET_LIST = "note_widget_lsit"
