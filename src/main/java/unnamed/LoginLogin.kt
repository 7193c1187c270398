/*
 * Drives the login page of a login flipper. onResult inflates the page's view stub, binds its
 * fields, wires the focus, editor, button, password-toggle and forgot-password listeners, and then
 * shows the page. attemptLogin validates the entered name and password, stores a server
 * environment picked from the name's suffix in ApiUrls and shared preferences, and hands valid
 * input to sendLoginRequest. That method runs one LoginAsync at a time and routes its result to a
 * permission check, an error dialog with a form reset, or a reshow of the page. The lateinit views
 * exist only after onResult has inflated the stub, so onResult must run before attemptLogin or
 * onShow.
 */
package unnamed

import android.content.SharedPreferences
import android.graphics.Paint
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.async.LoginAsync
import org.melriria.game.ui.LoginActivity
import org.melriria.game.views.FontTextView

class LoginLogin(activity: LoginActivity) : LoginScreen(activity) {
    /**
     * Shared preferences where attemptLogin stores the chosen server environment under the
     * "connectionType" key.
     */
    private val prefs: SharedPreferences = MelriRiaApplication.getPreferences()

    /**
     * The current login task. Each sendLoginRequest replaces it and cancels the old one, and
     * onReset cancels it too, so this screen has at most one login request in flight.
     */
    private var loginTask: LoginAsync? = null

    private var loginShown = false

    private lateinit var imgUsername: ImageView
    private lateinit var eTxtUserName: EditText
    private lateinit var txtUserNameError: TextView

    private lateinit var imgPassword: ImageView
    private lateinit var eTxtPassword: EditText
    private lateinit var txtPasswordError: TextView


    override fun onReset() {
        loginTask?.cancel(true)
    }

    /**
     * Builds the login page on demand and shows it. val is passed to animatePage, and message
     * becomes the password text. resetForm passes "" to clear the password, while the SPOOF branch
     * passes the attempted password back so it is kept.
     */
    override fun onResult(`val`: Boolean, message: String) {

        activity.fromRegister = true
        var inflatedView: View?

        val stub = activity.findViewById<View>(R.id.vs_login_flipper_login) as ViewStub?
        if (stub != null) {
            // A ViewStub removes itself from the view hierarchy when inflated, so on later calls
            // the stub lookup normally returns null and the fields keep their first binding.
            inflatedView = stub.inflate()

            if (inflatedView != null) {
                val loginContainer = inflatedView.findViewById<View>(R.id.ll_login_container)

                //forgot password
                val tView = loginContainer.findViewById<View>(R.id.txt_login_forgot_password) as FontTextView
                // ORs in the underline flag so the paint flags already set stay in place.
                tView.setPaintFlags(tView.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

                eTxtUserName = loginContainer.findViewById<View>(R.id.etxt_login_username) as EditText
                eTxtPassword = loginContainer.findViewById<View>(R.id.etxt_login_password) as EditText
                txtUserNameError = loginContainer.findViewById<View>(R.id.txt_login_username_error) as TextView
                txtPasswordError = loginContainer.findViewById<View>(R.id.txt_login_password_error) as TextView
                imgUsername = loginContainer.findViewById<View>(R.id.img_login_username) as ImageView
                imgPassword = loginContainer.findViewById<View>(R.id.img_login_password) as ImageView
                val passwordToggle = loginContainer.findViewById<View>(R.id.txt_login_password_show_hide) as TextView
                // Any focus change clears the name error. The icon is grey only when the field
                // loses focus while empty, and white in every other case.
                eTxtUserName.setOnFocusChangeListener { _, hasFocus ->
                    txtUserNameError.setText("")

                    val iconRes = if (hasFocus) R.drawable.ic_person_white_24dp
                    else if (TextUtils.isEmpty(eTxtUserName.text)) R.drawable.ic_person_fuse_grey_24dp
                    else R.drawable.ic_person_white_24dp

                    imgUsername.setImageResource(iconRes)
                }
                // Works like the name listener, and also recolours the show/hide label: white
                // while focused or filled, grey when unfocused and empty.
                eTxtPassword.setOnFocusChangeListener { _, hasFocus ->
                    txtPasswordError.setText("")

                    val textBlank = TextUtils.isEmpty(eTxtPassword.text)

                    val iconResId: Int;
                    val colorResId: Int;
                    if(hasFocus){
                        iconResId = R.drawable.ic_lock_white_24dp
                        colorResId = R.color.cgWhite
                    }else{
                        if(textBlank){
                            iconResId = R.drawable.ic_lock_fuse_grey_24dp
                            colorResId = R.color.fuseGrey
                        }else{
                            iconResId = R.drawable.ic_lock_white_24dp
                            colorResId = R.color.cgWhite
                        }
                    }

                    imgPassword.setImageResource(iconResId)
                    passwordToggle.setTextColor(ResourcesCompat.getColor(activity.resources, colorResId, null))
                }
                // Starts a login when the action id is R.id.login or IME_NULL, or for any other
                // action when the activity allows it. Returning false leaves the action unhandled,
                // so the system processes it as usual.
                eTxtPassword.setOnEditorActionListener { textView, id, keyEvent ->
                    Logger4.log(TAG, "onEditAction")
                    if (id != R.id.login && id != EditorInfo.IME_NULL && !activity.isAllowed()) {
                        return@setOnEditorActionListener false
                    }
                    Logger4.log(TAG, "onEditAction calling attemptLogin");
                    attemptLogin()
                    true
                }

                val loginFormView = loginContainer.findViewById<View>(R.id.btn_login_login)
                // Unlike the keyboard path, the button never logs in unless the activity allows
                // it.
                loginFormView.setOnClickListener { _ ->
                    if (activity.isAllowed()) {
                        attemptLogin()
                    }
                }

                // The label's current text holds the state. While it reads the show string the
                // password is masked, so a tap switches to plain text and relabels the toggle to
                // hide; the next tap restores masking. Resetting the selection keeps the cursor at
                // the end after the input type changes.
                passwordToggle.setOnClickListener { _ ->
                    val showpass = (getResourceString(R.string.login_password_show) == passwordToggle.getText().toString())
                    if (showpass) {
                        eTxtPassword.setInputType(InputType.TYPE_CLASS_TEXT)
                        eTxtPassword.setSelection(eTxtPassword.getText().length)
                        passwordToggle.setText(getResourceString(R.string.login_password_hide))

                    } else {
                        eTxtPassword.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        eTxtPassword.setSelection(eTxtPassword.getText().length)
                        passwordToggle.setText(getResourceString(R.string.login_password_show))
                    }
                }


                // Looked up on the whole activity rather than on the container. A click switches
                // to the RESET page with false.
                val forgotPassword = activity.findViewById<View>(R.id.txt_login_forgot_password)
                if (forgotPassword != null) {

                    forgotPassword.setOnClickListener { _ -> activity.showScreen(LoginScreen.LoginPage.RESET, false) }
                }

            }
        }


        // Runs on every call, so the password field must already be bound; on the first call the
        // stub inflation above binds it.
        eTxtPassword.setText(message)
        LoginScreen.Companion.animatePage(activity.flipper, `val`)
        LoginScreen.Companion.setDisplayedPage(activity.bFlipper, 0)

        // Uses the LOGIN ordinal as the child index, so the order of the LoginPage values must
        // match the order of the flipper's children.
        activity.flipper.setDisplayedChild(LoginScreen.LoginPage.LOGIN.ordinal)
    }


    /**
     * Validates the form and starts a login. With no connection it shows a dialog and returns
     * before touching the form. Otherwise it clears earlier errors, checks the password and then
     * the name, and either focuses a field in error or shows page 2 of the flipper and calls
     * sendLoginRequest.
     */
    fun attemptLogin() {
        Logger4.log(TAG, "attemptLogging")
        //CHECK INTERNET FIRST THING
        val connected = NetworkUtils.isConnected()
        if (!connected) {
            val alertTitle = "Internet Connection Error"
            val msg = "Please connect to working Internet connection"
            DialogHelper.showSimpleError(activity, alertTitle, msg)
            return
        }

        // Reset errors.
        txtUserNameError.setText("")
        txtPasswordError.setText("")
        LoginScreen.Companion.tintBackground(eTxtUserName, R.color.cgWhite)
        LoginScreen.Companion.tintBackground(eTxtPassword, R.color.cgWhite)


        val initialUserName = eTxtUserName.text.toString()
        val userName = ApiUrls.ServerEnvironment.stripEnvTag(initialUserName)

        // Only the password is trimmed. "  abcd " becomes "abcd" and meets the four-character
        // minimum, while "abc" fails with the invalid-password message.
        val password = eTxtPassword.text.toString().trim()
        Logger4.log(TAG, "attemptLogging userName:$userName")
        var focusView: View? = null

        // Check for a valid password.
        var cancel = false
        if (TextUtils.isEmpty(password)) {
            txtPasswordError.setText(getResourceString(R.string.error_field_required))
            LoginScreen.Companion.tintBackground(eTxtPassword, R.color.red_highlight)
            focusView = eTxtPassword
            cancel = true
        } else if (password.length < 4) {
            txtPasswordError.setText(getResourceString(R.string.error_invalid_password))
            LoginScreen.Companion.tintBackground(eTxtPassword, R.color.red_highlight)
            focusView = eTxtPassword
            cancel = true

        }


        // Change connection type based on the tag at the end of the user name
        val editor = prefs.edit()
        // The environment is set and stored whenever the name is non-empty, and this happens
        // before the cancel decision, so a failing password still changes ApiUrls.environment. A
        // name ending in one of the listed tags picks that tag's environment; any other non-empty
        // name picks PROD.
        val isEmpty = TextUtils.isEmpty(userName)
        if (!isEmpty) {
            if (initialUserName.endsWith("@CI")) {
                ApiUrls.environment = ApiUrls.ServerEnvironment.CI
                editor.putString("connectionType", ApiUrls.environment.toString())
            } else if (initialUserName.endsWith("@RC")) {
                ApiUrls.environment = ApiUrls.ServerEnvironment.RC
                editor.putString("connectionType", ApiUrls.environment.toString())
            } else if (initialUserName.endsWith("@MARLOW")) {
                ApiUrls.environment = ApiUrls.ServerEnvironment.JEREMY
                editor.putString("connectionType", ApiUrls.environment.toString())
            } else if (initialUserName.endsWith("@HIKE")) {
                ApiUrls.environment = ApiUrls.ServerEnvironment.HIKE
                editor.putString("connectionType", ApiUrls.environment.toString())
            } else if (userName.endsWith("@TOBIAS")) {
                ApiUrls.environment = ApiUrls.ServerEnvironment.NOAH
                editor.putString("connectionType", ApiUrls.environment.toString())
            } else {
                ApiUrls.environment = ApiUrls.ServerEnvironment.PROD
                editor.putString("connectionType", ApiUrls.environment.toString())
            }
        }
        // apply writes asynchronously. With an empty name the editor holds no changes.
        editor.apply()

        // Check for a valid userName
        if (TextUtils.isEmpty(userName)) {
            txtUserNameError.setText(getResourceString(R.string.error_field_required))
            LoginScreen.Companion.tintBackground(eTxtUserName, R.color.red_highlight)

            // The name is checked after the password, so when both fail this assignment wins and
            // the name field takes focus.
            focusView = eTxtUserName
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Kick off a background task to perform the user login attempt.
            Logger4.log(TAG, "attemptLogging good to go sending request")
            LoginScreen.Companion.setDisplayedPage(activity.flipper, 2)

            sendLoginRequest(userName, password)
        }
    }

    fun sendLoginRequest(username: String, password: String) {
        // Cancels any earlier request before creating the new task; nothing happens if no task
        // exists.
        loginTask?.cancel(true)
        loginTask = LoginAsync(LoginActivity.logTag, object : AsyncCallback() {
            override fun onPreExecute() {
                activity.showScreenWithMessage(LoginScreen.LoginPage.PROGRESS, true, activity.getString(R.string.login_progress_signing_in))
            }

            override fun onPostExecute(result: Any?) {
                Logger4.log(TAG, "LoginAsync.onPostExecute result:$result, isChecking:\$isChecking")
                // The as cast throws if the task hands back null or any type other than
                // LoginResult.
                val result = result as LoginAsync.LoginResult
                when (result) {
                    LoginAsync.LoginResult.OK -> {
                        activity.checkStoragePermission()
                    }

                    LoginAsync.LoginResult.BAD -> {
                        DialogHelper.showSimpleError(activity, "login error", "Unable to login at this moment. Make sure you are you have Internet connection")

                        // resetForm empties the password, so refilling both fields from
                        // UserSession has to come after it.
                        resetForm(false)
                        eTxtUserName.setText(UserSession.getUsername())
                        eTxtPassword.setText(UserSession.getPassword())
                    }


                    LoginAsync.LoginResult.SPOOF -> {
                        // Reshows the page with the typed password kept, then raises error dialog
                        // 3.
                        onResult(false, password)
                        activity.showErrorDialog(3)
                    }

                    else -> {}
                }
            }


        })


        // Passes the user name, then the password, as the task's two parameters.
        loginTask?.execute(*arrayOf<String>(username, password))
    }


    /**
     * Reshows the login page with the given animation flag and an empty password.
     */
    fun resetForm(reset: Boolean) {
        onResult(reset, "")
    }


    /**
     * Clears both fields and their errors, resets the tints and focuses the name field, but only
     * when loginShown is true.
     */
    override fun onShow() {
        if (!loginShown) {
            return
        }

        eTxtUserName.setText("")
        txtUserNameError.setText("")

        eTxtPassword.setText("")
        txtPasswordError.setText("")

        LoginScreen.Companion.tintBackground(eTxtUserName, R.color.cgWhite)
        // The password background gets the grey used for an unfocused, empty password, while the
        // name field that takes focus gets white.
        LoginScreen.Companion.tintBackground(eTxtPassword, R.color.fuseGrey)
        eTxtUserName.requestFocus()
    }

    companion object {
        private val TAG = AppUtils.makeLogTag(LoginLogin::class.java)
    }
}
