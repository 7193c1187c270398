/*
 * Builds the list of coach-role items shown by a role picker, filtered by a search string.
 * doInBackground loads the role names from resources and starts the list with a roles header. It
 * then adds every role when the query is null or empty, or only the roles whose text contains the
 * query, ignoring case. When nothing matches, it adds an empty-results row and prepends a
 * custom-role header plus an entry offering the query text itself as a new role.
 */
package org.melriria.game.async

import android.content.res.Resources
import android.text.TextUtils
import java.util.ArrayList
import java.util.Locale
import org.melriria.game.R
import unnamed.AppUtils
import unnamed.CallbackTask
import unnamed.CoachRoleAdapter
import unnamed.DataCallback

class RoleSearchTask(private val resources: Resources, listener: DataCallback)
    : CallbackTask<Any?, Any?>(listener, logTag) {
    override fun doInBackground(vararg params: Any?): ArrayList<out Any?> {
        val roles = resources.getStringArray(R.array.array_coach_roles)
        val items = ArrayList<Any>()
        items.add(CoachRoleAdapter.CoachRoleItem(resources.getString(R.string.login_roles), CoachRoleAdapter.RoleType.HEADER))
        // A null first parameter is treated the same as an empty query, so all roles are listed.
        val search = params[0] as String? ?: ""
        if (TextUtils.isEmpty(search)) {
            for (role in roles) {
                items.add(CoachRoleAdapter.CoachRoleItem(role, CoachRoleAdapter.RoleType.ROLE))
            }
        } else {
            for (role in roles) {
                // Both sides are lowercased with Locale.US, so matching does not depend on the
                // device locale; for example, the query "COACH" matches a role named "Head Coach".
                if (role.lowercase(Locale.US).contains(search.lowercase(Locale.US))) {
                    items.add(CoachRoleAdapter.CoachRoleItem(role, CoachRoleAdapter.RoleType.ROLE))
                }
            }

            // no matching role: show an empty-results item and offer the search text as a custom role
            if (items.size == 1) {
                items.add(CoachRoleAdapter.CoachRoleItem(
                        "${resources.getString(R.string.no_search_results_item)} \"$search\"",
                        CoachRoleAdapter.RoleType.EMPTY))
                // Inserting at index 0 and then index 1 turns [roles header, empty row] into
                // [custom header, add-custom entry, roles header, empty row].
                items.add(0, CoachRoleAdapter.CoachRoleItem(resources.getString(R.string.login_custom_role), CoachRoleAdapter.RoleType.HEADER))
                items.add(1, CoachRoleAdapter.CoachRoleItem(
                        "${resources.getString(R.string.login_add_role)} \"$search\"",
                        CoachRoleAdapter.RoleType.CUSTOM))
            }
        }

        return items
    }

    companion object {
        private val logTag by lazy { AppUtils.makeLogTag(CallbackTask::class) }
    }
}
