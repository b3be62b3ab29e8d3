/*
 * Keeps the running application in appInstance and registers ActivityCollector at start, so
 * isMainActCreated sees every activity created after that.
 */
package com.ralvidex.dknote

import android.app.Application

class NoteApplication : Application() {
    companion object {
        var appInstance: NoteApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        appInstance = this
        registerActivityLifecycleCallbacks(ActivityCollector)
    }

    // 主界面是否已创建
    fun isMainActCreated(): Boolean = ActivityCollector.activities.any { it is MainActivity }
}
