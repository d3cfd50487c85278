/*
 * Checks each field rule of the real-name form that registerPlayerInfo opens, testing one bad
 * value at a time. It then checks the age limit that decides whether a code is mailed. Each case
 * retypes the whole valid form with one field replaced, so only that field can cause the toast.
 * The 850 ms sleeps space the positive clicks apart so that none is dropped as a repeat. The
 * promise box cb_select is ticked first, unticked for the promise toast, and ticked again for the
 * age checks.
 */
package com.dravirel.xms

import app.lanbevik.LanbeVik
import com.eyougame.gamesdklib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class RealNameRulesTest {

    @Test
    fun eachFieldRuleGivesItsText() {
        val game = startGame()
        LanbeVik.registerPlayerInfo(game.activity, "s1", "r1", "100001")
        game.settle()
        // Values that every rule accepts; each case changes only one of them.
        val valid = mapOf("et_name" to "Alex Tester", "et_phone" to "0912345678", "et_idcard" to "123456789012",
            "et_birthday" to "15081990", "et_email" to "alex@example.com", "et_live_city" to "Hanoi",
            "et_idcard_handle_city" to "Hanoi", "et_idcard_handle_date" to "01012015")
        game.command("click cb_select")
        // A ten-digit phone passes while 912345678 and 091234567 fail. Birthdays in ddMMyyyy fail
        // on short length, day 32, month 13, the year 1949 or a letter. Handle dates fail on the
        // year 1959 or a letter.
        for ((field, value, text) in listOf(
            Triple("et_name", "12345", R.string.check_real_name),
            Triple("et_phone", "912345678", R.string.check_phone_number),
            Triple("et_phone", "091234567", R.string.check_phone_number),
            Triple("et_idcard", "1234567890", R.string.check_idcard_number),
            Triple("et_birthday", "1508199", R.string.check_birthday_format),
            Triple("et_birthday", "32081990", R.string.check_birthday_format),
            Triple("et_birthday", "15131990", R.string.check_birthday_format),
            Triple("et_birthday", "15081949", R.string.check_birthday_format),
            Triple("et_birthday", "15a81990", R.string.check_birthday_format),
            Triple("et_email", "alex@", R.string.check_email_number),
            Triple("et_idcard_handle_date", "01011959", R.string.check_handle_date_format),
            Triple("et_idcard_handle_date", "01x12015", R.string.check_handle_date_format),
            Triple("et_live_city", "Ha<noi>", R.string.check_illegal_character),
        )) {
            (valid + (field to value)).forEach { (id, v) -> game.command("type $id $v") }
            game.command("click positiveButton")
            assertEquals("$field $value", game.activity.getString(text), lastToast())
            Thread.sleep(850)
        }
        valid.forEach { (id, v) -> game.command("type $id $v") }
        // Unticking the promise box with an otherwise valid form gives the promise toast.
        game.command("click cb_select")
        game.command("click positiveButton")
        assertEquals(game.activity.getString(R.string.not_select_real_info_promise), lastToast())
        Thread.sleep(850)

        // At 18 on today's date the code is mailed; a day younger, the player is offered to leave instead.
        val eighteen = LocalDate.now().minusYears(18)
        val ddMMyyyy = DateTimeFormatter.ofPattern("ddMMyyyy")
        game.command("click cb_select")
        game.command("type et_birthday " + eighteen.format(ddMMyyyy))
        game.command("click positiveButton")
        assertEquals(setOf("alex@example.com"), PlatformServer.emailCodes.keys)
        // Cleared so that the final check sees only what the younger birthday triggers.
        PlatformServer.emailCodes.clear()
        game.command("click iv_close")
        Thread.sleep(850)
        // One day later leaves the player a day short of 18, so no code is mailed.
        game.command("type et_birthday " + eighteen.plusDays(1).format(ddMMyyyy))
        game.command("click positiveButton")
        game.command("click tv_neg")
        // Choosing to leave stores is_exit_info_commit as 1.
        assertEquals("1", stored("is_exit_info_commit"))
        assertEquals(emptyMap<String, String>(), PlatformServer.emailCodes)
    }
}
