/*
 * Tests the permission screen that Driver.start shows before the game while media permissions are
 * still ungranted. next_rl asks Android for the permissions, and asked reads them back from the
 * last started intent. The game counts as started once an intent for UnityPlayerActivity appears.
 * The tests cover granting, ordinary and partial denial with a retry, permanent denial with the
 * settings page, the back key, and the storage pair asked for on targets below 33.
 */
package com.dravirel.xms

import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.adjust.sdk.Adjust
import com.beltaren.gp.permission.GamePermission
import com.eyougame.gamesdklib.R
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionGateTest {

    private val app = RuntimeEnvironment.getApplication()
    private val media = arrayOf(GamePermission.READ_MEDIA_IMAGES, GamePermission.READ_MEDIA_VIDEO, GamePermission.READ_MEDIA_AUDIO)

    /** The permissions Android was last asked for. */
    private fun Driver.asked() = started.last().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")

    private fun Driver.gameStarted() = started.any { it.component?.className == UnityPlayerActivity::class.java.name }

    @Test
    fun grantingOnThePermissionDialogStartsTheGame() {
        val game = Driver.start()

        // Adjust is configured from the resource token and mode before any permission is asked
        // for.
        assertEquals(app.getString(R.string.adjust_token), Adjust.config!!.appToken)
        assertEquals(app.getString(R.string.adjust_mode), Adjust.config!!.environment)
        assertFalse(game.gameStarted())
        game.command("click next_rl")
        assertArrayEquals(media, game.asked())
        game.command("grant")
        assertTrue(game.gameStarted())
    }

    @Test
    fun denialOrPartialGrantOffersARetry() {
        val game = Driver.start()
        game.command("click next_rl")
        game.command("deny")
        // A plain denial shows the rationale text.
        game.find(app.getString(R.string.permission_message_permission_rationale_text))

        game.command("click " + app.getString(R.string.permission_resume_text))
        // The permission fragment is fetched by its tag so that a partial result can be delivered
        // to it by hand.
        val fragment = game.activity.fragmentManager.findFragmentByTag(XXPermissions.TAG) as PermissionFragment
        shadowOf(app).grantPermissions(media[0])
        // Setting rationale to true for the two denied permissions marks their denial as ordinary
        // rather than permanent.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(media[1], true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(media[2], true)
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED
        fragment.onRequestPermissionsResult(1, media, intArrayOf(granted, denied, denied))
        game.settle()
        assertFalse(game.gameStarted())
        val rationale = app.getString(R.string.permission_message_permission_rationale_text)
        // Exactly one showing dialog holds the rationale, so the partial result brings up a single
        // retry dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().count { dialog ->
            dialog.isShowing && ArrayList<View>().also {
                dialog.window!!.decorView.findViewsWithText(it, rationale, View.FIND_VIEWS_WITH_TEXT)
            }.isNotEmpty()
        })

        game.command("click " + app.getString(R.string.permission_resume_text))
        game.command("grant")
        assertTrue(game.gameStarted())
    }

    @Test
    fun permanentDenialOffersTheSettingsPage() {
        val game = Driver.start()
        game.command("click next_rl")
        game.command("deny never")
        // A permanent denial shows the cancel text instead of the rationale.
        game.find(app.getString(R.string.permission_cancel_text))

        game.command("click " + app.getString(R.string.permission_setting_text))
        val settings = game.started.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent opens this app's details page.
        assertEquals("package:" + app.packageName, settings.dataString)
        assertFalse(game.gameStarted())
    }

    @Test
    fun backOnThePermissionDialogAsksToExit() {
        val game = Driver.start()
        game.command("back")
        game.find("tv_neg")

        // The positive button returns to the permission screen, and the game still does not start.
        game.command("click tv_pos")
        game.find("next_rl")
        assertFalse(game.gameStarted())
    }

    @Test
    fun targetsBelow33AskForTheStoragePair() {
        // A target below 33 switches the request to the external storage pair.
        app.applicationInfo.targetSdkVersion = 32
        val game = Driver.start()
        game.command("click next_rl")
        assertArrayEquals(
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), game.asked()
        )
        game.command("grant")
        assertTrue(game.gameStarted())
    }
}
