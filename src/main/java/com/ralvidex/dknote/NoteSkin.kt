package com.ralvidex.dknote

/// 笔记皮肤结构体
data class NoteSkin (
                     val id :String,                // 笔记皮肤Id
                     val borderVisible: Boolean = false,  // 边框是否显示
                     val titleMask: Boolean = false,      // 标题部分是否显示半透明遮罩
                     val titleCenter: Boolean = false,    // 标题部分文字是否居中显示
                     val todoMode: Boolean = false,       // 是否待办模式
                     val layoutType: Int = 0,
                     val check: Int = 0,                  // 待办模式已选按钮图片
                     val uncheck: Int = 0,                // 待办模式未选按钮图片
                     val bgImage: Int?,                   // 背景图片
                     val imageAlingX: Int?,               // 水平对齐方式
                     val imageAlingY: Int?,               // 垂直对齐方式
                     val bgColor: Int = 0,                // 背景色
                     val contentColor: Int = 0,           // 内容文字颜色
                     val textDefColor: Int = 0,           // 默认文字颜色
                     val marginHorizontal: Float = 0f,    // 水平方向左右边距
                     val marginVertical: Float = 0f       // 垂直方向上下边距
)
