package com.ralvidex.dknote

/// 便签内容的一行：文字、在全文中的起止位置、颜色、删除线和待办标记
data class LineData(
    var mText: String,
    val mStartPos: Int,
    val mEndPos: Int,
    val mTextColor: Int,
    val mStrike: Boolean,
    val mCookie: Int
)
