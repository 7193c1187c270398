/*
 * Builds, fills in and checks the golf registration page of the login flow. onResult inflates the
 * ViewStub the first time, binds the views and listeners, sets inflated and calls onShow. onShow
 * resets every field and starts RegionLoadTask to fill the phone region spinner. Dialogs and
 * search activities fill the unit, handicap, role and course fields, and attemptLogin checks them.
 * When every check passes, attemptLogin writes clubSession and starts RegisterUserTask, whose
 * RegistrationCallback shows the progress page and then the outcome; onReset cancels that task.
 */
package unnamed

import androidx.core.content.res.ResourcesCompat

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatEditText

import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.lang.ref.WeakReference
import java.util.Locale

import org.melriria.game.R
import org.melriria.game.async.BackgroundTask
import org.melriria.game.async.RegisterUserTask
import org.melriria.game.data.model.Enums
import org.melriria.game.ui.LoginActivity
import org.melriria.game.ui.SearchActivity

@Suppress("UNUSED_PARAMETER")
class GolfLogin(activity: LoginActivity) : LoginScreen(activity) {

	companion object {
		private val logTag = AppUtils.makeLogTag(GolfLogin::class.java)
	}

	lateinit var coachLine: View
	lateinit var courseError: TextView
	lateinit var courseLine: View
	lateinit var courseText: TextView
	lateinit var coachSwitch: Switch
	/**
	 * Guards onShow, because the lateinit views stay unassigned until onResult binds them, and
	 * reading them earlier would throw UninitializedPropertyAccessException.
	 */
	private var inflated = false
	lateinit var handicapError: TextView
	lateinit var handicapLine: View
	lateinit var handicapText: TextView
	lateinit var unitLine: View
	lateinit var unitText: TextView
	lateinit var phoneEdit: AppCompatEditText
	lateinit var phoneAreaLine: View
	lateinit var phoneError: TextView
	lateinit var phoneAreaSpinner: Spinner
	lateinit var phoneAreaText: TextView
	lateinit var roleError: TextView
	lateinit var roleLine: View
	lateinit var roleText: TextView
	/**
	 * Holds the most recent registration task so onReset can cancel it. Each valid attemptLogin
	 * replaces it.
	 */
	var loginTask: RegisterUserTask? = null

	override fun onReset() {
		loginTask?.cancel(true)
	}

	override fun onShow() {
		if(!inflated) {
			return
		}
		// Every show resets the unit to the default from Enums.GolfUnits and puts the placeholder
		// back in role, course and handicap. attemptLogin detects a missing value by comparing a
		// field's text with that placeholder.
		unitText.setText(if(Enums.GolfUnits.getDefault() == Enums.GolfUnits.METER) R.string.meters else R.string.yards)
		unitLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		roleText.setText(R.string.login_select)
		roleError.setText("")
		roleLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		courseText.setText(R.string.login_select)
		courseError.setText("")
		courseLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		phoneAreaLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		handicapText.setText(R.string.login_select)
		handicapError.setText("")
		handicapLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		coachSwitch.isChecked = false
		coachLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgWhite, null))
		phoneEdit.setText("")
		phoneError.setText("")
		// A new task runs on every show, so the spinner is rebuilt and preselected each time the
		// page appears.
		RegionLoadTask(phoneAreaSpinner, phoneAreaText).execute(activity)
	}

	override fun onResult(success: Boolean, message: String) {
		// After the first inflate, the stub is replaced in the view hierarchy, so later lookups
		// normally find no ViewStub. resLayout is then null and the binding block is skipped.
		val stub = activity.findViewById<ViewStub>(R.id.vs_login_flipper_golf)
		val resLayout = stub?.inflate()
		if(resLayout != null) {
			unitText = resLayout.findViewById(R.id.txt_login_golf_distance_entry)
			unitLine = resLayout.findViewById(R.id.view_login_golf_distance_line)

			coachSwitch = resLayout.findViewById(R.id.switch_login_golf_coach_entry)
			coachLine = resLayout.findViewById(R.id.view_login_golf_coach_line)
			val coachFlipper = resLayout.findViewById(R.id.flipper_login_golf_coach) as ViewFlipper
			val scroll = resLayout.findViewById(R.id.scroll_login_golf) as ScrollView

			roleText = resLayout.findViewById(R.id.txt_login_golf_role_entry)
			roleError = resLayout.findViewById(R.id.txt_login_golf_role_error)
			roleLine = resLayout.findViewById(R.id.view_login_golf_role_line)

			courseText = resLayout.findViewById(R.id.txt_login_golf_course_entry)
			courseError = resLayout.findViewById(R.id.txt_login_golf_course_error)
			courseLine = resLayout.findViewById(R.id.view_login_golf_course_line)

			phoneAreaSpinner = resLayout.findViewById(R.id.spi_login_golf_phone_area)
			phoneAreaText = resLayout.findViewById(R.id.txt_login_golf_phone_area)
			handicapText = resLayout.findViewById(R.id.txt_login_golf_handicap_entry)
			handicapError = resLayout.findViewById(R.id.txt_login_golf_handicap_error)
			handicapLine = resLayout.findViewById(R.id.view_login_golf_handicap_line)
			phoneAreaLine = resLayout.findViewById(R.id.view_login_golf_phone_area_line)
			phoneEdit = resLayout.findViewById(R.id.txt_login_golf_phone)
			phoneError = resLayout.findViewById(R.id.txt_login_golf_phone_error)

			unitText.setText(if(Enums.GolfUnits.getDefault() == Enums.GolfUnits.METER) R.string.meters else R.string.yards)
			// The tag is the NumberPicker index, not the handicap itself. Index i stands for
			// handicap 36 - i, so 18 opens the picker on "18". The text keeps the placeholder
			// until a value is confirmed.
			handicapText.tag = 18
			phoneAreaSpinner.onItemSelectedListener = PhoneAreaSelectedListener()
			// The flipper and scroll view are captured here because they are not kept as fields.
			coachSwitch.setOnCheckedChangeListener { v, on -> onCoachToggled(coachFlipper, scroll, v, on) }
			roleText.setOnClickListener { v -> onRoleClick(v) }
			courseText.setOnClickListener { v -> onCourseClick(v) }
			unitText.setOnClickListener { v -> onUnitClick(v) }
			handicapText.setOnClickListener { v -> onHandicapClick(v) }
			resLayout.findViewById<View>(R.id.btn_login_golf_next).setOnClickListener { v -> onNextClick(v) }
			phoneEdit.setOnEditorActionListener(TextView.OnEditorActionListener { view, id, event -> onEditorAction(view, id, event) })

			inflated = true
			onShow()
		}

		// Navigation runs on every result, whether or not this call did the inflating.
		LoginScreen.Companion.animatePage(activity.flipper, success)
		LoginScreen.Companion.setDisplayedPage(activity.bFlipper, 1)
		activity.loginBreadcrumbView.setPosition(2)
		activity.flipper.displayedChild = LoginScreen.LoginPage.GOLF.ordinal
	}

	fun scrollToEnd(scroll: ScrollView, isScrollDown: Boolean) {
		scroll.fullScroll(if (isScrollDown) View.FOCUS_DOWN else View.FOCUS_UP)
	}

	fun setRole(role: String) {
		roleText.text = role
	}

	fun setCourse(course: String) {
		courseText.text = course
	}

	private fun onCoachToggled(coachFlipper: ViewFlipper, scroll: ScrollView, v: CompoundButton, on: Boolean) {
		coachFlipper.setInAnimation(activity, R.anim.fade_small_in)
		coachFlipper.setOutAnimation(activity, R.anim.fade_small_out)
		coachFlipper.displayedChild = if(on) 1 else 0
		// Posting defers the scroll until after the flipper's child swap has been laid out, so
		// fullScroll measures the newly shown content. Turning the switch on scrolls down to the
		// extra coach fields; turning it off scrolls up.
		scroll.postDelayed({ scrollToEnd(scroll, on) }, 0)
	}

	private fun onRoleClick(v: View) {
		openCoachSearch()
	}

	private fun onCourseClick(v: View) {
		openChallengeSearch()
	}

	private fun onUnitClick(v: View) {
		showUnitPicker()
	}

	private fun onHandicapClick(v: View) {
		showHandicapPicker()
	}

	private fun onNextClick(v: View) {
		attemptLogin()
	}

	private fun onEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
		Logger4.debug(logTag, "onEditAction")
		// When activity.isAllowed() returns true, any editor action submits, not just the login
		// action or IME_NULL. Returning true consumes the action so the keyboard does not handle
		// it further.
		if(id == R.id.login || id == EditorInfo.IME_NULL || activity.isAllowed()) {
			Logger4.debug(logTag, "onEditAction calling attemptLogin")
			attemptLogin()
			return true
		}
		return false
	}

	fun openChallengeSearch() {
		val intent = SearchActivity.createIntent(activity, Enums.Search.CHALLENGE)
		// Request code 6 separates this search's result from the coach role search, which uses 2.
		activity.startActivityForResult(intent, 6)
	}

	fun openCoachSearch() {
		val intent = SearchActivity.createIntent(activity, Enums.Search.COACH_ROLE)
		activity.startActivityForResult(intent, 2)
	}

	fun showUnitPicker() {
		// The current display text is parsed back to a unit. If it matches neither unit, no button
		// gets the tag_view id, and check() selects nothing.
		val selectedUnit = Enums.GolfUnits.parseString(unitText.text.toString())
		val dialog = AlertDialog.Builder(activity)
		dialog.setTitle(R.string.login_distance_unit)
		val margin = UnitUtils.dipToPx(activity.resources, 20f).toInt()
		val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		params.gravity = Gravity.CENTER
		params.setMargins(margin, margin, margin, margin)
		val rbMeters = RadioButton(activity)
		rbMeters.setText(R.string.meters)
		val rbYards = RadioButton(activity)
		rbYards.setText(R.string.yards)
		when(selectedUnit) {
			// The preselected button borrows R.id.tag_view as its id, so rgUnits.check can select
			// it without knowing any generated id.
			Enums.GolfUnits.METER -> rbMeters.id = R.id.tag_view
			Enums.GolfUnits.YARD -> rbYards.id = R.id.tag_view
			else -> {}
		}
		val rgUnits = RadioGroup(activity)
		rgUnits.layoutParams = params
		rgUnits.addView(rbMeters)
		rgUnits.addView(rbYards)
		rgUnits.check(R.id.tag_view)
		val fl = FrameLayout(activity)
		fl.addView(rgUnits)
		dialog.setView(fl)
		// Only the meters button is passed in, because the listener treats anything not meters as
		// yards.
		dialog.setPositiveButton(android.R.string.ok) { di, v -> onUnitPicked(rbMeters, di, v) }
		dialog.create().show()
	}

	private fun onUnitPicked(rbMeters: RadioButton, di: DialogInterface, v: Int) {
		unitText.text = activity.getString(if(rbMeters.isChecked) R.string.meters else R.string.yards)
	}

	fun showHandicapPicker() {
		val dialog = AlertDialog.Builder(activity)
		dialog.setTitle(R.string.login_handicap_index)
		val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

		params.gravity = Gravity.CENTER
		val hcPicker = NumberPicker(activity)
		hcPicker.setLayoutParams(params)
		// 36 down to -6 inclusive is 43 values, which matches maxValue 42. For example, index 0 is
		// "36", 36 is "0", 37 is "+1" and 42 is "+6".
		val hcaps = Array<String>(43, { "" })
		var i = 0
		var hcap = 36

		// Handicaps from 36 down to +6, plus handicaps shown with a leading "+"
		while(hcap >= -6) {
			if(hcap < 0) {
				hcaps[i++] = "+" + Math.abs(hcap)
			} else {
				hcaps[i++] = Integer.toString(hcap)
			}
			hcap--
		}
		hcPicker.displayedValues = hcaps
		hcPicker.minValue = 0
		hcPicker.maxValue = 42
		hcPicker.wrapSelectorWheel = true
		// This reads the index stored by onResult or by the last confirmed pick, so the wheel
		// reopens on the previous choice.
		hcPicker.value = handicapText.tag as Int
		val fl = FrameLayout(activity)
		fl.addView(hcPicker)
		dialog.setView(fl)
		dialog.setPositiveButton(android.R.string.ok) { di, v -> onHandicapPicked(hcaps, hcPicker, di, v) }
		dialog.create().show()
	}

	private fun onHandicapPicked(hcaps: Array<String>, hcPicker: NumberPicker, di: DialogInterface, v: Int) {
		// The picker value is an index into hcaps. The text and the tag are updated together so
		// the next dialog starts from the same entry.
		handicapText.text = hcaps[hcPicker.value]
		handicapText.tag = hcPicker.value
	}

	/**
	 * Each check colours its field's line red or green and clears valid on failure. All checks
	 * run, so every bad field is flagged at once. The unit field always has a value and is always
	 * marked green.
	 */
	fun attemptLogin() {
		var valid = true
		unitLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))

		if(activity.getString(R.string.login_select) == handicapText.text.toString()) {
			handicapError.setText(R.string.error_field_required)
			handicapLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.american_red, null))
			valid = false
		} else {
			handicapError.setText("")
			handicapLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))
		}

		coachLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))
		// Role, course and phone are required only in coach mode. Without coach mode, only the
		// handicap is checked.
		if(coachSwitch.isChecked) {
			if(activity.getString(R.string.login_select) == roleText.text.toString()) {
				roleError.setText(R.string.error_field_required)
				roleLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.american_red, null))
				valid = false
			} else {
				roleError.setText("")
				roleLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))
			}

			if(activity.getString(R.string.login_select) == courseText.text.toString()) {
				courseError.setText(R.string.error_field_required)
				courseLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.american_red, null))
				valid = false
			} else {
				courseError.setText("")
				courseLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))
			}

			phoneAreaLine.setBackgroundColor(ResourcesCompat.getColor(activity.resources, R.color.cgTextGreen, null))
			if(TextUtils.isEmpty(phoneEdit.text.toString())) {
				phoneError.setText(R.string.error_field_required)
				LoginScreen.Companion.tintBackground(phoneEdit, R.color.red_highlight)
				valid = false
			} else {
				try {
					val selectedRegion = phoneAreaSpinner.selectedItem.toString()
					// Entries look like "US (+1)", so the text before the first space is the
					// region code "US". An entry without a space makes substring throw, which the
					// catch below reports as a wrong number.
					val regionCode = selectedRegion.substring(0, selectedRegion.indexOf(" "))
					val phoneUtil = PhoneNumberUtil.getInstance()
					val phoneNumber: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber =
						phoneUtil.parse(phoneEdit.text.toString(), regionCode)
					val isValid: Boolean = PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)
					if(isValid) {
						phoneError.setText("")
						LoginScreen.Companion.tintBackground(phoneEdit, R.color.cgTextGreen)
					} else {
						phoneError.setText(R.string.error_wrong_phone_number)
						LoginScreen.Companion.tintBackground(phoneEdit, R.color.red_highlight)
						valid = false
					}
				} catch(e: Exception) {
					Logger4.error(logTag, "Handled - validate:" + e, e)

					phoneError.setText(R.string.error_wrong_phone_number)
					LoginScreen.Companion.tintBackground(phoneEdit, R.color.red_highlight)
					valid = false
				}
			}
		}

		if(valid) {
			// The unit is stored as the lowercased display text. Locale.US keeps the lowercasing
			// the same whatever the device locale.
			activity.clubSession.setUnit(unitText.text.toString().lowercase(Locale.US))
			activity.clubSession.setCoachMode(coachSwitch.isChecked)
			// The Facebook token and user id are cleared for this path.
			activity.clubSession.setFacebookToken("")
			activity.clubSession.setFacebookUserId(0L)
			if(activity.clubSession.isCoachMode()) {
				activity.clubSession.setCoachHeadline(roleText.text.toString())
				// phoneAreaText holds the part between the parentheses of the chosen region, so
				// "US (+1)" with "5551234" gives "+1 5551234".
				activity.clubSession.setCoachDetails("${phoneAreaText.text} ${phoneEdit.text}")
				activity.clubSession.setCoachSummary(courseText.text.toString())
			}
			loginTask = RegisterUserTask(LoginActivity.logTag, RegistrationCallback()).apply {
				execute(activity.clubSession)
			}
		}
	}

	/**
	 * Shows the progress page before the task runs and returns to the golf page after it finishes.
	 */
	inner class RegistrationCallback : AsyncCallback() {
		override fun onPreExecute() {
			super.onPreExecute()
			val message = activity.getString(R.string.dialog_registering)
			activity.showScreenWithMessage(LoginScreen.LoginPage.PROGRESS, true, message)
		}

		override fun onPostExecute(result: Any?) {
			super.onPostExecute(result)
			super.onPostExecute(result)
			activity.showScreen(LoginScreen.LoginPage.GOLF, false)
			// An empty result means no registration took place. "valid_user" moves on to the
			// storage permission step. Any other text is treated as an error message from the
			// server and shown with the customer support note appended.
			val message = result as String
			if(TextUtils.isEmpty(message)) {
				DialogHelper.showSimpleError(activity, null, getResourceString(R.string.registration_no_register))
			} else if(message == "valid_user") {
				activity.checkStoragePermission()
			} else {
				DialogHelper.showSimpleError(activity, null, message + "\n" + getResourceString(R.string.registration_customer_support))
			}
		}
	}

	inner class PhoneAreaSelectedListener : AdapterView.OnItemSelectedListener {
		override fun onNothingSelected(parent: AdapterView<*>) {
		}

		override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
			// The part between the parentheses, such as "+49" from "DE (+49)", is copied into
			// phoneAreaText.
			phoneAreaSpinner.setSelection(pos)
			val selectedRegion = phoneAreaSpinner.selectedItem.toString()
			val countryName = selectedRegion.substring(selectedRegion.indexOf("(") + 1, selectedRegion.indexOf(")"))
			phoneAreaText.text = countryName
		}
	}

	/**
	 * Holds the spinner and label through WeakReferences, so a pending task does not keep the
	 * views alive after the page is gone. If the views have been collected, onPostExecute does
	 * nothing. selectedRegion is written during doInBackground and read later in onPostExecute.
	 */
	class RegionLoadTask(spiPhoneArea: Spinner, txtPhoneArea: TextView) : BackgroundTask<Context, Void, ArrayAdapter<String>>(logTag) {
		val spinnerRef = WeakReference<Spinner>(spiPhoneArea)
		val textRef = WeakReference<TextView>(txtPhoneArea)
		var selectedRegion: String = ""

		override fun doInBackground(vararg params: Context?): ArrayAdapter<String> {
			val phoneUtil = PhoneNumberUtil.getInstance()
			val regions = phoneUtil.getSupportedRegions()
			val regionNames = ArrayList<String>(regions.size)
			// The device's country ISO code is compared case-insensitively with each region code
			// to choose the entry to preselect.
			val countryIso = LocationUpdates.Companion().getCountryCode()
			regions.forEach {
				try {
					val countryCode = phoneUtil.getCountryCodeForRegion(it)
					val name = "$it (+$countryCode)"
					regionNames.add(name)
					if(it.equals(countryIso, ignoreCase = true)) {
						selectedRegion = name
					}
				} catch(e: Exception) {
					Logger4.error(getTag(), "Handled - RegionAsync.doInBackground($it):$e", e)
				}
			}
			// Every entry starts with its region code, so sorting orders the list by code.
			regionNames.sort()
			// The first Context param is required. It builds the adapter inside the background
			// work, and the adapter is attached to the spinner in onPostExecute.
			return ArrayAdapter<String>(params[0]!!, android.R.layout.simple_spinner_item, regionNames).apply {
				setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
			}
		}

		override fun onPostExecute(result: ArrayAdapter<String>?) {
			super.onPostExecute(result)

			spinnerRef.get()?.let { spinner ->
				spinner.adapter = result
				Logger4.info(getTag(), "RegionAsync.onPostExecute - selected:$selectedRegion")
				// The adapter's position for the remembered entry moves the spinner onto the
				// device's country.
				spinner.setSelection(result!!.getPosition(selectedRegion))
				textRef.get()?.let { text ->
					val start = selectedRegion.indexOf("(") + 1
					val end = selectedRegion.indexOf(")")
					// If there are no parentheses, start is 0 and end is -1, so the whole string
					// is used instead of throwing. An empty selectedRegion therefore gives an
					// empty label, and "FR (+33)" gives "+33".
					val country = if(start < 0 || start > end) selectedRegion else selectedRegion.substring(start, end)
					text.text = country
				}
			}
		}
	}
}
