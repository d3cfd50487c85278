/*
 * Collects a player's real-name details in a full-screen dialog that the back button cannot close,
 * checks them locally, then starts a two-step presenter flow before handing off to an email-code
 * dialog. Construction builds and shows the dialog, then binds debounced click listeners to its
 * two buttons. The submit listener copies trimmed field text into the string fields and stops at
 * the first failed check with a toast. For adults it sends the name and both cities to the
 * presenter's character check. A clean result requests an email code, and success hides this
 * dialog and opens EmailCodeDialog, whose completion shows this dialog again.
 */
package app.verify.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Process
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.EditText
import app.permission.dialog.ExitDialog
import app.verify.contract.CompleteListener
import app.verify.contract.EmailCodeListener
import app.verify.contract.IllegalCharacterListener
import app.verify.service.RealNameService
import app.verify.service.RealNameServiceImpl
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.ext.visible
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.lastClickTime
import com.eyougame.gp.widget.ViLoadingView
import java.util.Calendar

/**
 * Serves as the listener for both presenter calls, so all callbacks below arrive here. serverId,
 * roleId and sdkUid are only forwarded to EmailCodeDialog.
 */
class RealNameDialog(
    private val activity: Activity,
    private val serverId: String,
    private val roleId: String,
    private val sdkUid: String,
) : IllegalCharacterListener, EmailCodeListener {
    /**
     * One dialog for the object's whole life: it is dismissed on cancel or on email-code success,
     * and the same instance is shown again when the email-code step completes.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    /**
     * Used in two steps: checkIllegalCharacter from the submit listener, then requestEmailCode
     * from onCharacterClean.
     */
    private val presenter: RealNameService = RealNameServiceImpl()
    /**
     * Shown and dismissed only through showLoading and hideLoading, which the presenter drives.
     */
    private val loadingView = ViLoadingView(activity)

    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button
    /**
     * The promise checkbox, which must be ticked before anything is sent; it is the last check in
     * the submit chain.
     */
    private lateinit var selectCheckBox: CheckBox

    /**
     * These hold the trimmed values from the latest submit click and are empty until then. They
     * feed the checks, the email-code request and the values passed to EmailCodeDialog, so a
     * submit must set them before onCharacterClean or onSuccess runs.
     */
    private var name = ""
    private var phone = ""
    private var idCard = ""
    private var birthday = ""
    private var email = ""
    private var liveCity = ""
    private var idCardHandleCity = ""
    private var idCardHandleDate = ""

    /**
     * Assigned in initViews from dialog_register_playerinfo; as lateinit properties they throw if
     * read before the init block has run.
     */
    private lateinit var nameEdit: EditText
    private lateinit var phoneEdit: EditText
    private lateinit var idCardEdit: EditText
    private lateinit var emailEdit: EditText
    private lateinit var liveCityEdit: EditText
    private lateinit var idCardHandleCityEdit: EditText
    private lateinit var idCardHandleDateEdit: EditText
    private lateinit var birthdayEdit: EditText


    /**
     * Order matters here. initViews assigns the lateinit views that bindListeners needs, so the
     * dialog is already visible before its buttons react.
     */
    init {
        initViews()
        init()
        bindListeners()
    }

    private fun initViews() {
        // The animation style is set on the window before the dialog is shown at the end of
        // initViews.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // The keyboard stays hidden at first, and the window resizes when it opens so that the
        // lower fields stay reachable.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_register_playerinfo)
        // Back presses and outside touches don't close the dialog. Only the cancel listener or
        // onSuccess dismiss it.
        dialog.setCancelable(false)
        val attributes = dialog.window!!.attributes
        // Edits the window's layout params and writes them back on the next line, so the window
        // picks up the flags.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = attributes
        // The layout flags let content draw where the bars would be, and the hide flags remove the
        // status and navigation bars. The result is applied to the decor view below.
        val flagFullscreen = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        // From API 19 the sticky immersive flag lets bars that were swiped in hide again on their
        // own. Older versions fall back to the low-profile flag.
        val systemUiVisibility =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flagFullscreen or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                flagFullscreen or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
        dialog.window!!.decorView.systemUiVisibility = systemUiVisibility
        cancelButton = dialog.findViewById(R.id.cancelButton)
        confirmButton = dialog.findViewById(R.id.positiveButton)
        nameEdit=dialog.findViewById(R.id.et_name)
        phoneEdit=dialog.findViewById(R.id.et_phone)
        idCardEdit=dialog.findViewById(R.id.et_idcard)
        emailEdit=dialog.findViewById(R.id.et_email)
        liveCityEdit=dialog.findViewById(R.id.et_live_city)
        idCardHandleCityEdit=dialog.findViewById(R.id.et_idcard_handle_city)
        idCardHandleDateEdit=dialog.findViewById(R.id.et_idcard_handle_date)
        selectCheckBox = dialog.findViewById(R.id.cb_select)
        birthdayEdit=dialog.findViewById(R.id.et_birthday)
        // A stored value of "0", or a missing key that defaults to "0", hides the cancel button
        // and leaves submit as the only way out. Any other value shows it.
        val isShowInfo = SpUtils.getSpValue(activity, "is_show_info", "0")
        if (isShowInfo == "0") {
            cancelButton.gone()
        } else {
            cancelButton.visible()
        }
        // Because this runs inside the constructor, creating a RealNameDialog displays it at once.
        dialog.show()
    }

    private fun bindListeners() {
        // Both buttons use the same 800 ms debounce. Passing this lets the nested listeners reach
        // the private fields and views.
        cancelButton.setOnClickListener(ExitClickListener(cancelButton, 800, this))
        confirmButton.setOnClickListener(SubmitClickListener(confirmButton, 800, this))
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * Runs after the character check passes. It sends the email from the last submit and passes
     * this as the callback for onSuccess or onFailure.
     */
    override fun onCharacterClean() {
        presenter.requestEmailCode(activity, email, this)
    }


    /**
     * Presenter error text appears as a short toast. The dialog stays open, so the player can edit
     * the fields and submit again.
     */
    override fun showMessage(error: String) {
        activity.toastShort(error)
    }

    /**
     * Hides this dialog instead of discarding it, so the values stay in this object. The new
     * EmailCodeDialog receives every field plus the returned code.
     */
    override fun onSuccess(emailCode: String) {
        activity.toastShort(activity.getString(R.string.check_email_code_title))
        dialog.dismiss()
        EmailCodeDialog(
            activity,
            serverId,
            roleId,
            sdkUid,
            name,
            phone,
            idCard,
            birthday,
            email,
            liveCity,
            idCardHandleCity,
            idCardHandleDate,
            emailCode,
            object : CompleteListener {
                // Brings back the same dialog, with its filled-in fields, when the email-code step
                // reports completion.
                override fun onDone() {
                    dialog.show()
                }
            })
    }

    override fun onFailure(error: String) {
        activity.toastShort(error)
    }

    fun init() {

    }

    /**
     * Cancel action. Whether the app process survives depends on the stored "is_formal" flag.
     */
    internal class ExitClickListener(
        private val clickView: View,
        private val intervalMillis: Long,
        private val realNameDialog: RealNameDialog
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = clickView.lastClickTime
            // Debounce: a click counts only if more than 800 ms have passed since the last
            // accepted click on this view. For example, after a click accepted at t=1000 ms, a
            // click at t=1500 is ignored and one at t=1801 is accepted. Checkable views skip the
            // wait, but Buttons are not Checkable.
            if (currentClickTime - lastClickTime > intervalMillis || clickView is Checkable) {
                clickView.lastClickTime = currentClickTime
                // Only the exact string "1" keeps the process alive. "0", which is also the
                // default for a missing key, or any other value takes the kill branch.
                val isFormal = SpUtils.getSpValue(realNameDialog.activity, "is_formal", "0") as String
                if (isFormal == "1") {
                    realNameDialog.dialog.dismiss()
                } else {
                    realNameDialog.dialog.dismiss()
                    // Ends the app's own process right after the dismiss.
                    Process.killProcess(Process.myPid())
                }
            }
        }

    }

    /**
     * Submit action. It reads every field, then runs the checks in a fixed order and shows one
     * toast for the first check that fails, so later fields are only checked once earlier ones
     * pass.
     */
    internal class SubmitClickListener(
        private val clickView: View,
        private val intervalMillis: Long,
        private val realNameDialog: RealNameDialog
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = clickView.lastClickTime
            if (currentClickTime - lastClickTime > intervalMillis || clickView is Checkable) {
                clickView.lastClickTime = currentClickTime
                val activity = realNameDialog.activity
                // The trim predicate drops leading and trailing characters up to U+0020, which
                // includes spaces and control characters, so "  abc " becomes "abc".
                realNameDialog.name = realNameDialog.nameEdit.text.toString().trim { it <= ' ' }
                realNameDialog.phone = realNameDialog.phoneEdit.text.toString().trim { it <= ' ' }
                realNameDialog.idCard = realNameDialog.idCardEdit.text.toString().trim { it <= ' ' }
                realNameDialog.birthday = realNameDialog.birthdayEdit.text.toString().trim { it <= ' ' }
                realNameDialog.email = realNameDialog.emailEdit.text.toString().trim { it <= ' ' }
                realNameDialog.liveCity = realNameDialog.liveCityEdit.text.toString().trim { it <= ' ' }
                realNameDialog.idCardHandleCity = realNameDialog.idCardHandleCityEdit.text.toString().trim { it <= ' ' }
                realNameDialog.idCardHandleDate = realNameDialog.idCardHandleDateEdit.text.toString().trim { it <= ' ' }
                // A name fails when it is empty, and it also fails when StringUtils.isNumber
                // accepts it.
                if (StringUtils.isNullOrEmpty(realNameDialog.name)) {
                    LogUtil.d("name is null")
                    activity.toastShort(activity.getString(R.string.complete_real_name))
                } else if (StringUtils.isNumber(realNameDialog.name)) {
                    LogUtil.d("name format error")
                    activity.toastShort(activity.getString(R.string.check_real_name))
                } else if (StringUtils.isNullOrEmpty(realNameDialog.phone)) {
                    LogUtil.d("phone is null")
                    activity.toastShort(activity.getString(R.string.complete_phone_number))
                } else if (!realNameDialog.phone.startsWith("0")) {
                    // This branch catches a phone without a leading "0". Together with the next
                    // branch, a phone passes only when it starts with "0" and is exactly 10
                    // characters long: "0123456789" passes, while "012345678" fails.
                    LogUtil.d("phone format error")
                    activity.toastShort(activity.getString(R.string.check_phone_number))
                } else if (realNameDialog.phone.startsWith("0") && realNameDialog.phone.length != 10) {
                    LogUtil.d("phone format error")
                    activity.toastShort(activity.getString(R.string.check_phone_number))
                } else if (StringUtils.isNullOrEmpty(realNameDialog.idCard)) {
                    activity.toastShort(activity.getString(R.string.complete_idcard_number))
                } else if (realNameDialog.idCard.length != 9 && realNameDialog.idCard.length != 12) {
                    // Only the length is tested here: 9 or 12 characters pass, so a 10-character
                    // input logs "idCard format error:10".
                    LogUtil.d("idCard format error:" + realNameDialog.idCard.length)
                    activity.toastShort(activity.getString(R.string.check_idcard_number))
                } else if (StringUtils.isNullOrEmpty(realNameDialog.birthday)) {
                    LogUtil.d("birthday is null")
                    activity.toastShort(activity.getString(R.string.complete_birthday_number))
                } else if (realNameDialog.birthday.length != 8) {
                    // Exactly 8 characters are required before the substring split below, which
                    // depends on that length.
                    LogUtil.d("birthday format error length is not 8")
                    activity.toastShort(activity.getString(R.string.check_birthday_format))
                } else {
                    // The birthday is read as DDMMYYYY: "15081990" splits into day "15", month
                    // "08" and year "1990". The length check guarantees these substrings exist.
                    // A part that is not a number reads as -1, which the range checks reject.
                    val day = realNameDialog.birthday.substring(0, 2)
                    val month = realNameDialog.birthday.substring(2, 4)
                    val year = realNameDialog.birthday.substring(4, 8)
                    LogUtil.d("birthday: day:$day")
                    LogUtil.d("birthday: month:$month")
                    LogUtil.d("birthday: year:$year")
                    // A "00" part is refused as text before parsing. Other parts are parsed, so
                    // "15" becomes 15 and "1x" becomes -1.
                    if (day == "00" || month == "00") {
                        LogUtil.d("birthday format error day or month is equals 00")
                        activity.toastShort(activity.getString(R.string.check_birthday_format))
                    } else if (!realNameDialog.isDayValid(day.toIntOrNull() ?: -1)) {
                        LogUtil.d("birthday format error day")
                        activity.toastShort(activity.getString(R.string.check_birthday_format))
                    } else if (!realNameDialog.isMonthValid(month.toIntOrNull() ?: -1)) {
                        LogUtil.d("birthday format error month")
                        activity.toastShort(activity.getString(R.string.check_birthday_format))
                    } else if (!realNameDialog.isYearValid(year.toIntOrNull() ?: -1)) {
                        LogUtil.d("birthday format error year")
                        activity.toastShort(activity.getString(R.string.check_birthday_format))
                    } else if (StringUtils.isNullOrEmpty(realNameDialog.email)) {
                        LogUtil.d("email is null")
                        activity.toastShort(activity.getString(R.string.complete_email_number))
                    } else if (!StringUtils.isEmail(realNameDialog.email)) {
                        // StringUtils.isEmail decides the format. The address kept here is the one
                        // onCharacterClean later sends a code to.
                        LogUtil.d("email format error")
                        activity.toastShort(activity.getString(R.string.check_email_number))
                    } else if (StringUtils.isNullOrEmpty(realNameDialog.liveCity)) {
                        // Both city fields only need to be non-empty at this point; their text
                        // goes to the character check later, together with the name.
                        LogUtil.d("liveCity is null")
                        activity.toastShort(activity.getString(R.string.check_live_city))
                    } else if (StringUtils.isNullOrEmpty(realNameDialog.idCardHandleCity)) {
                        LogUtil.d("idcardHandleCity is null")
                        activity.toastShort(activity.getString(R.string.check_idcard_handle_city))
                    } else if (StringUtils.isNullOrEmpty(realNameDialog.idCardHandleDate)) {
                        LogUtil.d("idcardHandleDate is null")
                        activity.toastShort(activity.getString(R.string.check_handle_date_format))
                    } else if (realNameDialog.idCardHandleDate.length != 8) {
                        // The issue date also needs exactly 8 characters before it is split in the
                        // same DDMMYYYY way as the birthday.
                        LogUtil.d("idcardHandleDate format error length is not 8")
                        activity.toastShort(activity.getString(R.string.check_handle_date_format))
                    } else {
                        // Same split as the birthday. Only the year range differs, and it is
                        // tested through isHandleYearValid.
                        val issueDay = realNameDialog.idCardHandleDate.substring(0, 2)
                        val issueMonth = realNameDialog.idCardHandleDate.substring(2, 4)
                        val issueYear = realNameDialog.idCardHandleDate.substring(4, 8)
                        LogUtil.d("idcardHandleDate: day:$issueDay")
                        LogUtil.d("idcardHandleDate: month:$issueMonth")
                        LogUtil.d("idcardHandleDate: year:$issueYear")
                        // Same "00", day and month tests as the birthday, each with the issue-date
                        // toast text.
                        if (issueDay == "00" || issueMonth == "00") {
                            LogUtil.d("idcardHandleDate format error day or month is equals 00")
                            activity.toastShort(activity.getString(R.string.check_handle_date_format))
                        } else if (!realNameDialog.isDayValid(issueDay.toIntOrNull() ?: -1)) {
                            LogUtil.d("idcardHandleDate format error day")
                            activity.toastShort(activity.getString(R.string.check_handle_date_format))
                        } else if (!realNameDialog.isMonthValid(issueMonth.toIntOrNull() ?: -1)) {
                            LogUtil.d("idcardHandleDate format error month")
                            activity.toastShort(activity.getString(R.string.check_handle_date_format))
                        } else if (!realNameDialog.isHandleYearValid(issueYear.toIntOrNull() ?: -1)) {
                            LogUtil.d("idcardHandleDate format error year")
                            activity.toastShort(activity.getString(R.string.check_handle_date_format))
                        } else if (!realNameDialog.selectCheckBox.isChecked) {
                            // Reached only when every field has passed; the checkbox must be
                            // ticked before any presenter call.
                            activity.toastShort(activity.getString(R.string.not_select_real_info_promise))
                        } else {
                            // Age in whole years on today's date: one less while this year's
                            // birthday is still to come. Under 18 opens ExitDialog instead of
                            // submitting.
                            val today = Calendar.getInstance()
                            // toInt cannot throw here, because the checks above only let through
                            // parts that parsed into valid ranges. Calendar.MONTH counts from 0,
                            // hence the +1.
                            val birthdayToCome = today.get(Calendar.MONTH) + 1 < month.toInt() ||
                                    (today.get(Calendar.MONTH) + 1 == month.toInt() && today.get(Calendar.DAY_OF_MONTH) < day.toInt())
                            // Example: a player born on 15 August whose birth year is 18 years
                            // before the current one gets age 17 on 10 March, because March comes
                            // before August and birthdayToCome is true.
                            val age = today.get(Calendar.YEAR) - year.toInt() - (if (birthdayToCome) 1 else 0)
                            if (age < 18) {
                                // ExitDialog opens over this dialog, which is not dismissed, and
                                // no data is sent.
                                ExitDialog(activity).show()
                            } else {
                                // Name and both cities are joined with no separator, so a single
                                // checkIllegalCharacter call covers all three. A clean result
                                // arrives in onCharacterClean.
                                val content = realNameDialog.name + realNameDialog.liveCity + realNameDialog.idCardHandleCity
                                realNameDialog.presenter.checkIllegalCharacter(activity, content, realNameDialog)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts 1 to 31 whatever the month, so day 31 passes even with month 02. The -1 that callers
     * pass for unparsable text fails the range.
     */
    fun isDayValid(day: Int):Boolean {
        if(day.toString().startsWith("0")){
            val dayStr=day.toString().substring(1)
            val intDay=dayStr.toInt()
            return intDay in 1..31
        }
        return day in 1..31
    }

    /**
     * Accepts 1 to 12; 13, and the -1 that callers pass for unparsable text, both fail.
     */
    fun isMonthValid(month: Int): Boolean {
        if(month.toString().startsWith("0")){
            val monthStr=month.toString().substring(1)
            val intMonth=monthStr.toInt()
            return intMonth in 1..12
        }
        return month in 1..12
    }

    /**
     * Birth years from 1950 to 2023 inclusive pass; a four-digit year such as 1949 is refused.
     */
    fun isYearValid(year: Int): Boolean {
        return year in 1950..2023
    }

    /**
     * Issue years from 1960 to 2023 inclusive pass; this is used only for the ID card issue date.
     */
    fun isHandleYearValid(year: Int): Boolean {
        return year in 1960..2023
    }
}
