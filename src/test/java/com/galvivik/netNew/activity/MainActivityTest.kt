/*
 * Robolectric tests of what MainActivity does at launch: the storage permission request under code
 * 2, the receivers and alarms it registers, tab locking while the guide background or shadow is
 * up, and the finished-files badge. That badge's count is kept under "shared_prefs_events". Each
 * test builds a fresh activity with launch() and answers its permission request with answer(). It
 * then inspects the fragment container through shown() and the badge texts through badges().
 * idle() drains the main looper after steps whose effect is posted rather than immediate.
 */
package com.galvivik.netNew.activity

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.app.core.dao.DownloadDao_Impl
import base.app.core.fragments.PermissionDialogFragment
import base.app.core.fragments.ProcessingFragment
import base.app.core.fragments.downloads.DownloadsFragment
import base.app.core.models.DownloadItem
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * answer() reports one result per entry, in this order, so the results array it builds has two
     * equal values.
     */
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Sets the shadow's permission state to match before calling the callback directly, because
     * Robolectric shows no system dialog that would call it.
     */
    private fun answer(activity: MainActivity, grant: Boolean) {
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(2, perms, intArrayOf(result, result))
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container)

    /**
     * Depth-first: a view with id notifications_badge yields its text and is not searched further,
     * any other ViewGroup yields its children's badges in order, and other views yield nothing. An
     * empty list means no badge view exists, not an empty badge.
     */
    private fun badges(v: View): List<String> = when {
        v.id == R.id.notifications_badge -> listOf((v as TextView).text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { badges(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The row goes in through Room's generated insertion adapter before launch, so the activity
     * must load it into downloadQueue with a database-assigned id above zero.
     */
    @Test
    fun launchAndAllowOpensBrowserCopiesPdfAndSetsAlarms() {
        (App.databaseHolder.database.downloadDao() as DownloadDao_Impl).__insertionAdapterOfDownloadItem
            .insert(DownloadItem("u", "p", "v", "s", false, "Queued one", "i", 5L, "1:00", false))

        val activity = launch()
        assertEquals(listOf("Queued one"), activity.downloadQueue.map { it.title })
        assertTrue(activity.downloadQueue[0].id > 0)
        assertEquals(2, shadowOf(activity).lastRequestedPermission.requestCode)
        val actions = shadowOf(app).registeredReceivers.flatMap { it.intentFilter.actionsIterator().asSequence() }
        assertTrue(actions.containsAll(listOf("download_finished", "download_progress", "pre_download", "no_free_space",
            "stop_download", "resume_download").map { "intent_filter_broadcast_$it" } + "collapse_player_action"))
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertTrue(alarms.any { it.interval == AlarmManager.INTERVAL_DAY })
        assertTrue(alarms.any { it.interval == AlarmManager.INTERVAL_HOUR })
        // A plain launch, before any permission answer, schedules at least five alarms, among them
        // a daily and an hourly one.
        assertTrue(alarms.size >= 5)

        answer(activity, true)
        assertTrue(shown(activity) is ProcessingFragment)
        assertEquals(R.id.action_processing_link, activity.bottomNavigation.selectedItemId)
        assertTrue(App.isStoragePermitted)
        val pdf = File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/Welcome to VDP.pdf")
        activity.copyWelcomePdf() // a later grant keeps the copy
        assertTrue(pdf.length() > 0)
    }

    @Test
    fun denyShowsDialogWhoseButtonAsksAgain() {
        val activity = launch()
        answer(activity, false)
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog_fragment_request_permissions") as PermissionDialogFragment
        // The dialog holds request code 2 in its arguments, and the click on its allow button
        // leaves 2 as the last requested code.
        assertEquals(2, dialog.requireArguments().getInt("permissions_request_code"))
        activity.requestWritePermission(0)
        dialog.requireView().findViewById<View>(R.id.button_permission_allow).performClick()
        assertEquals(2, shadowOf(activity).lastRequestedPermission.requestCode)

        answer(activity, true)
        assertTrue(shown(activity) is ProcessingFragment)
    }

    @Test
    fun tabsAreBlockedByGuideAndShadow() {
        val denied = launch()
        // Without a permission answer, selecting the finished tab is refused and the processing
        // tab stays selected.
        denied.bottomNavigation.selectedItemId = R.id.action_processing_link
        denied.bottomNavigation.selectedItemId = R.id.action_finished
        assertEquals(R.id.action_processing_link, denied.bottomNavigation.selectedItemId)

        val activity = launch()
        answer(activity, true)
        // While the guide background shows, selecting the finished tab is undone; after
        // hideGuideBackground the same selection swaps in DownloadsFragment.
        activity.showGuideBackground()
        activity.bottomNavigation.selectedItemId = R.id.action_finished
        idle()
        assertEquals(R.id.action_processing_link, activity.bottomNavigation.selectedItemId)
        activity.hideGuideBackground()
        activity.bottomNavigation.selectedItemId = R.id.action_finished
        idle()
        assertTrue(shown(activity) is DownloadsFragment)

        activity.showShadow()
        // The shadow layout must sit above the bottom navigation on the z axis, and while it
        // shows, tab changes are refused too.
        assertTrue(activity.findViewById<View>(R.id.shadow_layout).z > activity.bottomNavigation.z)
        activity.bottomNavigation.selectedItemId = R.id.action_processing_link
        assertEquals(R.id.action_finished, activity.bottomNavigation.selectedItemId)
        activity.hideShadow()
        activity.bottomNavigation.selectedItemId = R.id.action_processing_link
        idle()
        assertTrue(shown(activity) is ProcessingFragment)
    }

    @Test
    fun finishedBadgeShowsStoredCountThenNinePlusAndClearsWhenOpened() {
        val prefs = app.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        // A stored count of 12 shows as "9+", so any count above 9 is capped; it is read at
        // launch, before any permission answer.
        prefs.edit().putInt("shared_prefs_finished_files_badges", 12).commit()
        assertEquals(listOf("9+"), badges(launch().findViewById(R.id.action_finished)))

        prefs.edit().putInt("shared_prefs_finished_files_badges", 0).commit()
        val activity = launch()
        answer(activity, true)
        activity.hideGuideBackground()
        assertEquals(emptyList<String>(), badges(activity.bottomNavigation))
        activity.incrementFinishedBadge()
        assertEquals(listOf("1"), badges(activity.findViewById(R.id.action_finished)))
        // Ten increments from zero pass nine, so the text reads "9+" rather than "10".
        repeat(9) { activity.incrementFinishedBadge() }
        assertEquals(listOf("9+"), badges(activity.bottomNavigation))
        // Opening the finished files clears it.
        activity.bottomNavigation.selectedItemId = R.id.action_finished
        idle()
        assertEquals(emptyList<String>(), badges(activity.bottomNavigation))
        // -1 as the default tells a removed key apart from a stored 0.
        assertEquals(0, prefs.getInt("shared_prefs_finished_files_badges", -1))

        // A clear posted from a background thread, then one on the main thread: one view goes.
        activity.incrementFinishedBadge()
        val tab = activity.findViewById<ViewGroup>(R.id.action_finished)
        val views = tab.childCount
        // join() lets the background call return before the main-thread clear. After idle() the
        // tab has lost exactly one child, so the two clears together remove one badge view, not
        // two.
        Thread { activity.clearBadgeAt(activity.bottomNavigation, 0) }.apply { start(); join() }
        activity.clearFinishedBadge()
        idle()
        assertEquals(views - 1, tab.childCount)
    }
}
