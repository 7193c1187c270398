/*
 * Runs sign-in and registration as a fixed set of LoginScreen objects shown in a ViewFlipper,
 * indexed by LoginPage ordinal, so array slot, enum ordinal and flipper child index must agree.
 * onCreate reads intent extras, then either diverts to a maintenance screen, logs in again with
 * stored credentials, or picks a first screen. showScreen moves forward, onBackPressed moves back,
 * and results of picker activities are routed into the screen that asked for them. Success paths
 * end in startMainActivity, which opens a branch session, LinkHandlerActivity or MainActivity.
 */
package org.melriria.game.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ViewFlipper
import java.util.concurrent.Executors
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.async.RegisterUserTask
import org.melriria.game.data.model.Enums
import org.melriria.game.data.model.Golfcourse
import org.melriria.game.data.model.UserPlaceOfResidence
import org.melriria.game.data.model.UserTag
import org.melriria.game.views.LoginBreadcrumbView
import unnamed.ActivityTracker
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.BranchLinkHandler
import unnamed.CreateAccountView
import unnamed.DeviceLogin
import unnamed.DialogHelper
import unnamed.ErrorInfo
import unnamed.GolfLogin
import unnamed.LogSender
import unnamed.Logger2
import unnamed.LoginLogin
import unnamed.LoginScreen
import unnamed.LoginScreen.LoginPage
import unnamed.MenuLogin
import unnamed.MessageType
import unnamed.ProductFactory
import unnamed.PermissionRequester
import unnamed.PermissionType
import unnamed.PersonalLoginView
import unnamed.PreferenceStore
import unnamed.ProgressLogin
import unnamed.ResetLogin
import unnamed.UserSession

class LoginActivity : DataDroidActivity(), View.OnClickListener {
	companion object {
		@JvmStatic
		val logTag = AppUtils.makeLogTag(LoginActivity::class.java)
	}

	override fun getScreenName(): String? = "Login"

	/**
	 * Read from preferences on every access, defaulting to false, and the value is logged each
	 * time.
	 */
	private val isGameOn: Boolean
	get() = PreferenceStore.getInstance().getBoolean("gameon", false)
	.also {
		Logger2.debug(logTag, "getPrefIsGameOn:$it")
	}

	lateinit var flipper: ViewFlipper
	lateinit var loginBreadcrumbView: LoginBreadcrumbView
	lateinit var bFlipper: ViewFlipper

	/**
	 * Set once in onCreate: true on an emulator or when the play services check called with 0
	 * returns 0.
	 */
	var allowed = false
		private set

	fun isAllowed() = allowed

	/**
	 * When true, and the game is not on, MainActivity is opened with redirect 9, the same value
	 * used when the game is on.
	 */
	var fromRegister: Boolean = false
	/**
	 * This flag and linkHandler both make the DEVICE screen be skipped and change where
	 * startMainActivity sends the user.
	 */
	private var ggBranch: Boolean = false
	private var linkHandler: Boolean = false
	private var forgotPassword: Boolean = false
	/**
	 * Kept from the launch intent so it can be forwarded to the branch session or to
	 * LinkHandlerActivity.
	 */
	private var intentData: Uri? = null
	/**
	 * Its username is sent with the analytics event when the flow finishes from the DEVICE screen.
	 */
	var clubSession: RegisterUserTask.RegisterParams = RegisterUserTask.RegisterParams()

	/**
	 * Order must match LoginPage ordinals and the flipper's children; for example
	 * screens[LoginPage.GOLF.ordinal] is cast to GolfLogin elsewhere.
	 */
	private val screens = arrayOf<LoginScreen>(
		ProgressLogin(this),
		MenuLogin(this),
		LoginLogin(this),
		ResetLogin(this),
		CreateAccountView(this),
		PersonalLoginView(this),
		GolfLogin(this),
		DeviceLogin(this)
	)

	override fun onCreate(savedInstanceState: Bundle?) {
		Logger2.info(logTag, "onCreate")
		super.onCreate(savedInstanceState)
		ActivityTracker.instance.attach(this)

		intentData = intent.data
		var fbType: String? = null
		// With no extras every flag stays false and fbType stays null, which leads to the MENU
		// screen.
		intent.extras?.run {
			val fbToken = getString("fbToken")
			// A failed token only shows an error dialog; the flow still continues below.
			if ("failed" == fbToken) {
				DialogHelper.showSimpleError(this@LoginActivity, getString(R.string.register_facebook_not_successful), null)
			}
			fbType = getString("fb_type")
			ggBranch = getBoolean("isGGBranch", false)
			linkHandler = getBoolean("isLinkHandler", false)
			forgotPassword = getBoolean("isForgotPassword", false)
		}
		Logger2.info(logTag,"isGGBranch:"+ggBranch)

		// On a real device a non-zero check result sends the user to Maintenance and finishes, and
		// none of the layout setup below runs.
		if (!MelriRiaApplication.isEmulator() && AppUtils.checkPlayServices(this, -1) != 0) {
			Logger2.debug(logTag, "Calling Maintenance")
			val intent = Maintenance.createMaintenanceIntent(this, true)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			startActivity(intent)
			finish()
		} else {
			setContentView(R.layout.activity_login)

			flipper = findViewById(R.id.flipper_logging)
			bFlipper =  findViewById(R.id.flipper_login_breadcrumb)
			loginBreadcrumbView = findViewById(R.id.lbv_login)

			allowed = MelriRiaApplication.isEmulator() || AppUtils.checkPlayServices(this, 0) == 0
			// Auto-login needs a non-zero user id plus a non-empty username and password; the
			// LOGIN screen then sends the request without showScreen being called.
			if (UserSession.getUserId() != 0L && !TextUtils.isEmpty(UserSession.getUsername()) && !TextUtils.isEmpty(UserSession.getPassword())) {
				(screens[LoginPage.LOGIN.ordinal] as LoginLogin).sendLoginRequest(UserSession.getUsername(), UserSession.getPassword())
			} else {
				// Precedence: forgotPassword first, then fb_type "fb_create", else MENU.
				if (forgotPassword) {
					showScreen(LoginPage.LOGIN, true)
				} else if ("fb_create" == fbType) {
					showScreen(LoginPage.CREATE, true)
				} else {
					showScreen(LoginPage.MENU, true)
				}

			}
		}
	}


	fun showScreen(screen: LoginPage, forward: Boolean) {
		showScreenWithMessage(screen, forward, "")
	}

	fun showScreenWithMessage(screen: LoginPage, forward: Boolean, message: String) {
		// Arriving at DEVICE from a branch or link launch skips that screen and finishes the flow
		// at once.
		if (screen == LoginPage.DEVICE && (ggBranch || linkHandler)) startMainActivity()
		else {
			screens[screen.ordinal].onResult(forward,message)
			// Showing MENU calls onShow on every screen, not only on the menu.
			if (screen == LoginPage.MENU) {
				for (s in screens) s.onShow()
			}
		}
	}

	/**
	 * The menu key is consumed here so it has no effect on the login screens.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
		keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event)

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			onBackPressed()
			return true
		}
		return super.onOptionsItemSelected(item)
	}
	
	/**
	 * Maps the displayed child to the previous page, for example GOLF goes back to PERSONAL with
	 * forward false; back is ignored on DEVICE, and any other child, such as MENU, finishes the
	 * activity.
	 */
	override fun onBackPressed() {
		Logger2.info(logTag, "onBackPressed")
		val screen = flipper.displayedChild
		when {
			screen == LoginPage.LOGIN.ordinal -> showScreen(LoginPage.MENU, false)
			screen == LoginPage.RESET.ordinal -> showScreen(LoginPage.LOGIN, false)
			screen == LoginPage.CREATE.ordinal -> showScreen(LoginPage.MENU, false)
			screen == LoginPage.PERSONAL.ordinal -> showScreen(LoginPage.CREATE, false)
			screen == LoginPage.GOLF.ordinal -> showScreen(LoginPage.PERSONAL, false)
			screen == LoginPage.DEVICE.ordinal -> return
			else -> finish()
		}
	}


	override fun onDestroy() {
		Logger2.info(logTag, "onDestroy")
		super.onDestroy()
		// Each screen is reset after the activity is destroyed.
		for(s in screens) s.onReset()
	}

	override fun onResume() {
		Logger2.info(logTag, "onResume")
		super.onResume()
		BranchLinkHandler.clearSession()
		// Returns early when there is no intent or no "crouton_message" extra, so nothing is
		// shown.
		val intent = intent ?: return
		val msg = intent.getStringExtra("crouton_message") ?: return
		val style =
			intent.getIntExtra("crouton_style", Enums.CroutonStyle.INFO.ordinal)
		// style is a CroutonStyle ordinal
		val type: ErrorInfo = when (style) {
			0 -> MessageType.ERROR
			1 -> MessageType.INFO
			else -> MessageType.WARNING
		}
		MessageType.show(this, msg, type)
	}

	override fun onStart() {
		super.onStart()
	}

	/**
	 * When the permission is already granted, the flow goes straight on; otherwise request code 5
	 * is answered in onRequestPermissionsResult.
	 */
	fun checkStoragePermission(){
		Logger2.info(logTag, "checkPermission")
		val perType = PermissionType.STORAGE
		if (perType.isGranted) {
			startMainActivity()
			return
		}
		/**
		 * If the device is running android version less than 23 startMainActivity will be called.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionRequester.request(
				this,
				arrayOf(perType.toString()),
				5
			)
		} else {
			startMainActivity()
		}
	}

	/**
	 * The activity is the click listener handed to the rationale dialog: btnOK asks again (only
	 * from M upward), btnCancel carries on without the permission.
	 */
	override fun onClick(v: View) {
		val viewId = v.id
		if (viewId == R.id.btnOK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PermissionRequester.request(
					this,
					arrayOf(PermissionType.STORAGE.toString()),
					5
				)
			}
		} else if (viewId == R.id.btnCancel) {
			startMainActivity()
		}
	}

	fun startMainActivity() {
		// From GOLF, outside branch or link launches, the flipper is switched to DEVICE and the
		// method calls itself once; the second call takes the else branch because DEVICE is now
		// shown, so the analytics event fires.
		if (flipper.displayedChild == LoginPage.GOLF.ordinal && !ggBranch && !linkHandler){
			flipper.displayedChild = LoginPage.DEVICE.ordinal
			startMainActivity()
		} else {
			Logger2.info(logTag, "startMainActivity STORAGE:" + PermissionType.STORAGE.isGranted)
			LogSender.send()
			if(flipper.displayedChild == LoginPage.DEVICE.ordinal){
				Analytics.GLOBAL_TRACKER.track("GAME GOLF", "REGISTER(" + "gamegolf" + ")",  clubSession.getUsername())
			}
			// The branch path neither starts an intent nor finishes here.
			if (ggBranch) {
				BranchLinkHandler.initSession(this, intentData)
			} else {
				val intent: Intent
				if (linkHandler) {
					intent = Intent(this, LinkHandlerActivity::class.java)
					intent.data = intentData
				} else {
					intent = Intent(this, MainActivity::class.java)
					if (isGameOn) {
						Logger2.info(logTag, "game is ON starting MainActivity")
						intent.putExtra("redirect", 9)
					}
					else if(fromRegister){
						Logger2.info(logTag, "Login or Register go to PlayGolf tab starting MainActivity")
						intent.putExtra("redirect", 9)
					}
					// Club loading is started only on the MainActivity path, in the background,
					// before the activity is launched.
					loadClubsAsync()
				}
				// Together these flags clear the existing task, so back from the next screen
				// cannot return to login.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity(intent)
				finish()
			}
		}
	}

	private fun loadClubsAsync() {
		// A single-thread executor runs this one job; shutdown right after submission lets the job
		// finish and then frees the thread.
		val executor = Executors.newSingleThreadExecutor()
		executor.execute { loadClubs() }
		executor.shutdown()
	}

	private fun loadClubs() {
		// The club stream is gathered into one list; failures only reach onClubsError, which logs
		// them.
		ProductFactory.create().loadUserClubs(UserSession.getUserId(), UserTag.TagType.PRO, false).toList().
			subscribe(::onClubsLoaded, ::onClubsError)
	}

	private fun onClubsLoaded(clubs: List<*>) {
			clubs.size
	}

	private fun onClubsError(e: Throwable) {
		Logger2.error(logTag, "cannot read clubs data", e)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		Logger2.info(logTag, "onRequestPermissionsResult")
		// Only code 5, the value used by both storage requests, is handled here. When the
		// permission is denied and a rationale may be shown, a dialog is offered; otherwise, such
		// as after a permanent denial, the flow goes on without it.
		if (requestCode == 5) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger2.info(logTag, "onRequestPermissionsResult STORAGE GRANTED")
				startMainActivity()
			} else {
				Logger2.info(logTag, "onRequestPermissionsResult STORAGE DENIED")
				// permission was not granted
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(PermissionType.STORAGE.toString())) {
					DialogHelper.showOkCancel(this,
						"Write external storage",
						"Permission to write to external storage is used for caching only and not used to read anything else.",
						"DISAGREE","AGREE",this)
				} else {
					startMainActivity()
				}
			}
			return
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when (requestCode) {
			6 -> {
				// Code 6: only the first returned course's name is passed to the GOLF screen.
				val courses: List<Golfcourse>? = data?.getParcelableArrayListExtra("org.melriria.game.COURSE")
				if (courses != null && resultCode == Activity.RESULT_OK) {
					val course = courses.first()
					val views = screens[LoginPage.GOLF.ordinal] as GolfLogin
					views.setCourse(course.name)
				} else {
					Logger2.warn(logTag, "REQUEST_CODE_COURSE: Canceled by user")
				}
			}
			// Code 2: the returned role string is set on the GOLF screen.
			2 -> {
				val role = data?.getStringExtra("result")
				if (role != null && resultCode == Activity.RESULT_OK) {
					(screens[LoginPage.GOLF.ordinal] as GolfLogin).setRole(role)
				} else {
					Logger2.warn(logTag, "REQUEST_CODE_COACH_ROLE: Canceled by user")
				}
			}
			// Code 4: the returned residence goes to the PERSONAL screen.
			4 -> {
				val residence = data?.getParcelableExtra<UserPlaceOfResidence>("result")
				if (residence != null && resultCode == Activity.RESULT_OK) {
					(screens[LoginPage.PERSONAL.ordinal] as PersonalLoginView).setResidence(residence)
				} else {
					Logger2.warn(logTag, "REQUEST_CODE_RESIDENCE: Canceled by user")
				}
			}
			// Codes 1001, 1002 and 1003 each need RESULT_OK and non-null data to finish the flow;
			// otherwise only a warning is logged. Unlisted codes are ignored.
			1001 -> {
				if (data != null && resultCode == Activity.RESULT_OK) {
					startMainActivity()
				} else {
					Logger2.warn(logTag, "SETUP_NEW_PRO_DEVICE: Canceled by user")
				}
			}
			1002 -> {
				if (data != null && resultCode == Activity.RESULT_OK) {
					startMainActivity()
				} else {
					Logger2.warn(logTag, "SETUP_NEW_LIVE_DEVICE: Canceled by user")
				}
			}
			1003 -> {
				if (data != null && resultCode == Activity.RESULT_OK) {
					startMainActivity()
				} else {
					Logger2.warn(logTag, "SETUP_NEW_KZN_DEVICE: Canceled by user")
				}
			}
		}
	}

}
