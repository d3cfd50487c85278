/*
 * Drives the SDK under Robolectric from text commands. Console.run passes each line of standard
 * input to Driver.command until the input ends or no activity of the app is left. Driver keeps
 * every activity it has built, every intent the app started and the number of toasts it has seen.
 * After each command, settle runs the main looper until the SDK's request scope has no child jobs.
 * It then builds the next started activity or answers a sign-in intent, and prints any new toast.
 */
package com.dravirel.xms

import Common.EngineActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.hjq.permissions.PermissionFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import com.hjq.permissions.XXPermissions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.platform.PlatformServer

/**
 * Plays the engine's and the user's part on the app that Android (Robolectric) starts: the README's
 * start command runs it, reading one command a line from standard input.
 */
@RunWith(RobolectricTestRunner::class)
class Console {

    @Test
    fun run() {
        val driver = Driver.start()
        val input = System.`in`.bufferedReader()
        while (!driver.ended) {
            val line = input.readLine() ?: break
            println("> $line")
            try {
                // A failing command is printed, and the loop goes on with the next line.
                driver.command(line.trim())
            } catch (e: Exception) {
                println("error: $e")
            }
        }
        if (driver.ended) println("the game has ended")
    }
}

/** Starts the app as Android does and acts on what is showing; the tests drive it the same way. */
class Driver private constructor() {
    /**
     * Finished activities stay in the list, so ended can check that all of them are finishing.
     */
    private val activities = ArrayList<Activity>()
    private var toastsSeen = 0

    /** Every intent the app started, oldest first. */
    val started = ArrayList<Intent>()

    /**
     * The newest activity that is not finishing; last throws NoSuchElementException once all are
     * finishing.
     */
    val activity: Activity get() = activities.last { !it.isFinishing }
    /** No activity of the app is left. */
    val ended: Boolean get() = activities.all { it.isFinishing }
    val platform get() = (activities.last { it is EngineActivity } as EngineActivity).platform

    companion object {
        fun start(): Driver {
            PlatformServer.start()
            val driver = Driver()
            driver.activities.add(Robolectric.buildActivity(AuthorizationActivity::class.java).setup().get())
            driver.settle()
            return driver
        }
    }

    fun command(line: String) {
        // The limit keeps spaces in the last part: "type et_account a b c" gives name "et_account"
        // and rest "a b c".
        val words = line.split(" ", limit = 3)
        val name = words.getOrElse(1) { "" }
        val rest = words.getOrElse(2) { "" }
        // split always returns at least one element, so words[0] exists; an empty line gives ""
        // and does nothing.
        when (words[0]) {
            "call" -> platform.callMethodCallback(name, line.substringAfter(name).trim())
            "int" -> println("= " + platform.CallIntFunc(name, ""))
            "string" -> println("= " + platform.CallStringFunc(name, ""))
            "bool" -> println("= " + platform.CallBoolFunc(name, ""))
            "type" -> (find(name) as EditText).setText(rest)
            "click" -> tap(find(line.substringAfter(" ")))
            "back" -> back()
            "screen" -> screen()
            "grant" -> answer(true)
            "deny" -> answer(false, name == "never")
            "" -> {}
            else -> println("unknown command")
        }
        settle()
    }

    /** The SDK's requests in flight (HttpUtils' scope). */
    private val requests: Job
        get() = (Class.forName("com.eyougame.gp.network.HttpUtilsKt").getDeclaredField("scope")
            .apply { isAccessible = true }.get(null) as CoroutineScope).coroutineContext[Job]!!

    /** Runs the main looper until the requests in flight have come back (thirty seconds at most). */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        // Each pass idles the looper, then sleeps ten milliseconds so that background requests can
        // finish. The loop stops once no request job is left and the looper is idle, or after
        // thirty seconds, whichever comes first.
        do {
            looper.idle()
            Thread.sleep(10)
        } while ((requests.children.any() || !looper.isIdle) && System.currentTimeMillis() < end)
        // A last idle runs what the final request posted to the main thread.
        looper.idle()
        // nextStartedActivity hands over one intent at a time; the recursive settle below picks up
        // an activity started by the new activity or by the sign-in result.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (next != null) {
            started.add(next)
            val cls = next.component?.className?.let { Class.forName(it) }
            if (cls != null && Activity::class.java.isAssignableFrom(cls)) {
                @Suppress("UNCHECKED_CAST")
                activities.add(Robolectric.buildActivity(cls as Class<Activity>, next).setup().get())
                println("started ${cls.simpleName}")
                settle()
            } else if (next.action == GoogleSignIn.ACTION_SIGN_IN) {
                // the Google sign-in screen answers
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK, GoogleSignIn.answer(next))
                settle()
            } else {
                println("started $next")
            }
        }
        // When several toasts appeared since the last settle, only the latest text is printed.
        val toasts = ShadowToast.shownToastCount()
        if (toasts > toastsSeen) println("toast: " + ShadowToast.getTextOfLatestToast())
        toastsSeen = toasts
    }

    /** The dialog on top, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    fun root(): View = dialog()?.window?.decorView ?: activity.window.decorView

    /** A view by its id name, or else by the text it shows. */
    fun find(name: String): View {
        // getIdentifier gives 0 for an unknown id name. An id that is found but is not under the
        // current root also falls back to the text search.
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        if (id != 0) root().findViewById<View>(id)?.let { return it }
        // Matches the exact text of a shown TextView, taking the first in depth-first order,
        // parents before children.
        return views(root()).firstOrNull { it is TextView && it.isShown && it.text.toString() == name }
            ?: throw IllegalArgumentException("no view $name showing")
    }

    /** Taps as a finger does: the view when it is clickable, else its nearest clickable parent. */
    private fun tap(view: View) {
        var target = view
        // Climbs until it reaches a clickable view; if it reaches the top of the hierarchy, the
        // top view is clicked anyway.
        while (!target.isClickable) target = target.parent as? View ?: break
        target.performClick()
    }

    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun back() {
        val dialog = dialog()
        // Both halves of the key press are sent, to the dialog on top when one shows, else to the
        // activity.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val key = KeyEvent(action, KeyEvent.KEYCODE_BACK)
            if (dialog == null) activity.dispatchKeyEvent(key) else dialog.dispatchKeyEvent(key)
        }
    }

    fun screen() {
        println("[${activity.javaClass.simpleName}" + (dialog()?.let { " / dialog" } ?: "") + "]")
        for (v in views(root())) {
            if (!v.isShown) continue
            // Views with generated ids have no resource entry name, so the failed lookup gives "".
            val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
            // EditText is checked first because it is also a TextView. An empty EditText still
            // prints as "[]", and an ImageView prints only when it has an id.
            when {
                v is EditText -> println("  $id: [${v.text}]")
                v is TextView && v.text.isNotEmpty() -> println("  ${if (id.isEmpty()) "" else "$id: "}${v.text}")
                v is ImageView && id.isNotEmpty() -> println("  $id: (${v.contentDescription ?: "image"})")
            }
        }
    }

    /** The user's answer to the system's permission ask: all granted, or all denied. */
    fun answer(grant: Boolean, never: Boolean = false) {
        // Without the XXPermissions fragment nothing is waiting for an answer, so the command only
        // prints "nothing asked".
        val fragment = activity.fragmentManager.findFragmentByTag(XXPermissions.TAG) as PermissionFragment?
            ?: return println("nothing asked")
        val permissions = fragment.arguments.getStringArray(PermissionFragment.PERMISSIONS)!!
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val pm = shadowOf(activity.packageManager)
        for (p in permissions) {
            if (grant) app.grantPermissions(p) else app.denyPermissions(p)
            // The rationale flag is true only for a plain deny; "deny never" leaves it false, as
            // after "don't ask again".
            pm.setShouldShowRequestPermissionRationale(p, !grant && !never)
        }
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        fragment.onRequestPermissionsResult(1, permissions, IntArray(permissions.size) { result })
    }
}
