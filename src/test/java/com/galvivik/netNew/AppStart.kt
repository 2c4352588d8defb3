/*
 * Launches the app's real entry activity and follows each activity it starts until none is
 * started, granting any permission asked for along the way. It then prints the visible texts and
 * saves an image of the last screen. A suggest server runs on a fixed port for the browser.
 */
package com.galvivik.netNew

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import core.app.base.prefs.PrefKey
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android does (not a test; kept out of the default run):
 * `mvn test -Dtest=AppStart [-Dstart.onboarded=true]`. Prints the texts on screen, saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The browser's suggestion service: the stand-in, where the suggest_url setting points.
        val suggestions = suggest.SuggestServer.start(8765)
        // With start.onboarded=true, the onboarding flag is stored before launch.
        if (System.getProperty("start.onboarded") == "true") {
            App.preferences.sharedPreferences.edit().putBoolean(PrefKey.ONBOARDING_IS_SHOWN.key, true).commit()
        }
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Each activity's next started intent becomes the next launch. The loop ends when no
        // intent is started or the intent carries no component.
        while (intent?.component != null) {
            println("start: ${intent.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup creates, starts and resumes the activity, and the looper then runs its posted
            // work.
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            allowPermissions(activity)
            intent = shadowOf(activity).nextStartedActivity
        }
        // Assumes the launch intent named at least one activity.
        val decor = activity!!.window.decorView
        println("screen: ${activity.javaClass.simpleName}")
        printTexts(decor)
        // Draws the decor view at its laid-out size into an ARGB bitmap, which is saved as a PNG
        // at full quality.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved: $png")
        suggestions.stop(0)
    }

    // Answers the permission question the way a user tapping Allow does.
    private fun allowPermissions(activity: Activity) {
        // Only the latest request is answered; if there is none, there is nothing to do.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        println("allow: ${request.requestedPermissions.joinToString()}")
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // Every requested permission is reported as granted, matching the grant above.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun printTexts(view: View) {
        // A hidden view skips its whole subtree.
        if (!view.isShown) return
        // Prints only non-blank texts, and only when some part of the view lies within the visible
        // window.
        if (view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect())) {
            println("text: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
