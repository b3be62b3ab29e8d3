/*
 * Each skin's value is its constant name, so renaming a constant changes its stored id.
 */
package com.ralvidex.dknote

/// 笔记皮肤Id，即便签中保存的nt_skin_id
enum class ENoteSkin {
    none, overall, splitCheck, overallCheck, innerCheck,
    bgBamboo, bgLeaf, bgFlower, bgFlower2, bgRainbow, bgSun, bgFlag, bgCarrot, bgSpring;

    val value: String get() = name
}
