/*
 * Pins widgets through NoteWidgetPin from a running MainActivity, against Robolectric's
 * AppWidgetManager, with pin support and the install-shortcut permission granted by default. After
 * a granted pin, the widget is added and a notice posted after a short timer makes MainActivity
 * show the added dialog. A denied permission shows a dialog offering the app settings, and a
 * launcher that cannot pin shows a toast.
 */
package com.ralvidex.dknote

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoteWidgetPinTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Launcher.start(NoteItem("a", "A", "x", "", null), NoteItem("b", "B", "y", "", null))
        // The shadow manager must claim pin support, or requests take the unsupported toast path.
        Launcher.manager.setRequestPinAppWidgetSupported(true)
        shadowOf(Launcher.context).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")
        // MainActivity must be live and registered on EventBus to receive the added notice.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun widgetIds(provider: Class<*>) =
        AppWidgetManager.getInstance(Launcher.context).getAppWidgetIds(ComponentName(Launcher.context, provider)).toList()

    private fun assertAddedDialog() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.popup_dialog_msg_handle_widget_go), shadowOf(dialog).message.toString())
    }

    /** The one-shot timers that post the added notice end their threads once it is posted. */
    private fun assertTimerThreadsEnded() =
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.forEach { it.join(1000); assertFalse(it.isAlive) }

    @Test
    fun pinnedListWidgetMakesTheMainScreenSayItWasAdded() {
        assertTrue(NoteWidgetPin.requestPinNoteListWidget(main))
        // idle delivers the pin callback; awaitTimers then lets its timer fire and runs the posted
        // notice.
        Launcher.idle()
        Launcher.awaitTimers()

        assertEquals(1, widgetIds(NoteListProvider::class.java).size)
        assertAddedDialog()
        // The list-pin flag is cleared once the notice has been handled.
        assertFalse(NoteWidgetPin.pinNoteListWidget)
        assertTimerThreadsEnded()
    }

    @Test
    fun pinnedNoteWidgetIsBoundToThatNote() {
        assertTrue(NoteWidgetPin.requestPinNoteWidget(main, "b"))
        Launcher.idle()
        Launcher.awaitTimers()

        val id = widgetIds(NoteProvider::class.java).single()
        // The pin stores the binding to note b and draws that note's title.
        assertEquals("b", NoteWidgetHelper.getNoteWidgetByWidgetId(Launcher.context, id)!!.nt_unique_id)
        assertEquals("B", Launcher.show(id).text(R.id.title_text_view))
        assertAddedDialog()
        assertTimerThreadsEnded()
    }

    @Test
    fun deniedPermissionOffersTheAppSettings() {
        shadowOf(Launcher.context).denyPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")

        // Without the permission, the request returns false and pins nothing.
        assertFalse(NoteWidgetPin.requestPinNoteWidget(main, "b"))

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.popup_dialog_msg_enable_widget), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Launcher.idle()
        val settings = shadowOf(Launcher.context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this package's details page.
        assertEquals("package:com.ralvidex.dknote", settings.dataString)
        assertTrue(widgetIds(NoteProvider::class.java).isEmpty())
    }

    @Test
    fun launcherThatCannotPinShowsAToast() {
        // Overrides the setUp default to take the unsupported path.
        Launcher.manager.setRequestPinAppWidgetSupported(false)

        assertFalse(NoteWidgetPin.requestPinNoteListWidget(main))

        assertEquals(main.getString(R.string.toast_msg_widget_not_supported), ShadowToast.getTextOfLatestToast())
    }
}
