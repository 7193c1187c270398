/*
 * Sends a request to set a club's disabled flag on the server and reports the outcome as a
 * Boolean. doInBackground reads three positional arguments, calls ServerApi.setUserDisabled, and
 * counts the call as successful only when the returned JSON carries the same id back. Any of the
 * caught exceptions is logged under the class's tag and results in false.
 */
package org.melriria.game.async

import android.accounts.NetworkErrorException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import org.json.JSONException
import unnamed.AppUtils
import unnamed.CallbackTask
import unnamed.DataCallback
import unnamed.Logger4
import unnamed.ServerApi

internal class DisableEnableClubAsync(listener: DataCallback) : CallbackTask<Any?, Any?>(listener, DisableEnableClubAsync.logTag) {

    override fun doInBackground(vararg objs: Any?): Boolean {
            try {
                // Arguments must arrive in this order and with these types: a Long club id, a
                // Boolean disabled flag, then a String access token.
                val clubId = objs[0] as Long
                val isDisabled = objs[1] as Boolean
                val accessToken = objs[2] as String

                val response = ServerApi.setUserDisabled(clubId, isDisabled, accessToken)
                // optLong yields 0 when "id" is missing, so a response without an id counts as
                // success only if clubId is also 0.
                val id = response.optLong("id")
                if (id == clubId) {
                    return true
                }

            } catch (e: InterruptedException) {
                Logger4.error(logTag, "Handled - DisableEnableClubAsync.doInBackground:$e", e)
            } catch (e: ExecutionException) {
                Logger4.error(logTag, "Handled - DisableEnableClubAsync.doInBackground:$e", e)
            } catch (e: TimeoutException) {
                Logger4.error(logTag, "Handled - DisableEnableClubAsync.doInBackground:$e", e)
            } catch (e: NetworkErrorException) {
                Logger4.error(logTag, "Handled - DisableEnableClubAsync.doInBackground:$e", e)
            } catch (e: JSONException) {
                Logger4.error(logTag, "Handled - DisableEnableClubAsync.doInBackground:$e", e)
            }

            return false
        }

    companion object {
        private val logTag = AppUtils.makeLogTag(DisableEnableClubAsync::class.java)
    }
}
