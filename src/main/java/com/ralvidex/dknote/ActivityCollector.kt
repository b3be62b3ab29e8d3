/*
 * Tracks live activities in one shared list. NoteApplication registers this object as lifecycle
 * callbacks, so each created activity is added and each destroyed one is removed. finishAll
 * finishes whatever is listed at that moment.
 */
package com.ralvidex.dknote

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the app's open activities, from creation to destruction.
 */
object ActivityCollector : Application.ActivityLifecycleCallbacks {
    val activities = ArrayList<Activity>()

    fun finishAll() {
        // Walks a snapshot, so removals made by onActivityDestroyed cannot change the list being
        // iterated.
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
