/*
 * Lists role strings in a RecyclerView, each carrying a RoleType that picks how its row is built.
 * getItemViewType returns the stored ordinal, and onCreateViewHolder maps it back through
 * RoleType.values() to createHolder. Binding colors the first case-insensitive match of the
 * current query red and sets a tag on the row.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import org.melriria.game.R
import org.melriria.game.views.MyRecyclerView
import java.util.ArrayList
import java.util.Locale

class CoachRoleAdapter(myRecyclerView: MyRecyclerView, private val clickListener: View.OnClickListener):
    BaseSliceAdapter(myRecyclerView) {

    private var query = ""
    private val items = ArrayList<CoachRoleItem>()

    /**
     * Appends to the current items instead of replacing them, so clearItems must run first to
     * replace the list; any element that is not a CoachRoleItem makes the cast throw.
     */
    override fun setItems(selectedRoles: ArrayList<*>, query:String) {
        this.query = query

        for (role in selectedRoles) {
            items.add(role as CoachRoleItem)
        }

        reload()
    }

    override fun clearItems() {
        items.clear()
        reload()
    }

    fun bindItem(holder: BaseViewHolder, position: Int) {
        holder.bindHighlighted(items[position] as CoachRoleItem, query)
    }

    /**
     * viewType is the ordinal from getItemViewType, turned back into its RoleType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return RoleType.values()[viewType].createHolder(parent, clickListener)
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].typeOrdinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindItem(holder as BaseViewHolder, position)

    class CoachRoleItem(val role: String, type: RoleType) {
        val typeOrdinal: Int = type.ordinal
    }

    /**
     * ROLE and CUSTOM rows get the click listener; EMPTY and HEADER rows do not, and HEADER text
     * uses the same red as the highlights.
     */
    enum  class RoleType {
        ROLE {
            override fun createHolder(parent: ViewGroup, listener: View.OnClickListener ): BaseViewHolder {
                val view = createTextView(parent)
                view.setOnClickListener(listener)
                return RoleViewHolder(view)
            }
        },
        EMPTY {
            override fun createHolder(parent: ViewGroup, listener: View.OnClickListener ): BaseViewHolder {
                return EmptyViewHolder(createTextView(parent))
            }
        },
        HEADER {
            override fun createHolder(parent: ViewGroup, listener: View.OnClickListener ): BaseViewHolder {
                val tv=createTextView(parent)
                tv.setTextColor(ResourcesCompat.getColor(parent.resources, R.color.american_red, null))
                return HeaderViewHolder(tv)
            }
        },
        CUSTOM {
            override fun createHolder(parent: ViewGroup, listener: View.OnClickListener ): BaseViewHolder {
                val view = createTextView(parent)
                view.setOnClickListener(listener)
                return CustomViewHolder(view)
            }
        };

        abstract fun createHolder(parent: ViewGroup, listener: View.OnClickListener): BaseViewHolder

        /**
         * Every row is this TextView: full width, 50dp high, 20dp left padding, 18sp on a single
         * line ending in an ellipsis, with the theme's selectableItemBackground.
         */
        protected fun createTextView(parent: ViewGroup): TextView {
            val context = parent.context
            val tv = TextView(context)
            tv.id = R.id.tag_view
            tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(parent.resources,50f).toInt())
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setPadding(UnitUtils.dipToPx(parent.resources,20f ).toInt(), 0, 0, 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            tv.setSingleLine(true)
            tv.ellipsize = TextUtils.TruncateAt.END
            val value = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            tv.setBackgroundResource(value.resourceId)
            return tv
        }
    }

    class RoleViewHolder(itemView: View): BaseViewHolder(itemView)

    class CustomViewHolder(itemView: View): BaseViewHolder(itemView)

    class HeaderViewHolder(itemView: View): BaseViewHolder(itemView) {
        /**
         * Headers show the plain role, with no highlight and no tag.
         */
        override  fun bindHighlighted(item: CoachRoleItem, query: String) {
            (itemView as TextView).text = item.role
        }
    }

    class EmptyViewHolder(itemView:View): BaseViewHolder(itemView)

    abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        open fun bindHighlighted(item: CoachRoleItem, query: String) {
            // Both strings are lowercased with Locale.US so case is ignored whatever the device
            // locale; "Goalkeeper Coach" with query "KEEP" gives index 4 and end 8, coloring
            // "keep".
            val index = item.role.lowercase(Locale.US).indexOf(query.lowercase(Locale.US));
            if (index != -1) {
                // The match is found in lowercased copies whose length can differ from role, so
                // the end is capped at role.length.
                var endIndex = index + query.length
                if (endIndex > item.role.length) {
                    endIndex = item.role.length
                }

                val color = ResourcesCompat.getColor(itemView.resources, R.color.american_red, null)
                val spannedString = SpannableString(item.role)
                spannedString.setSpan(ForegroundColorSpan(color), index, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                (itemView as TextView).text = spannedString
                // On a match, a role row is tagged with the whole role and a custom row with just
                // the matched text, taken from role in its original case; an empty row gets no
                // tag.
                if (this is RoleViewHolder) {
                    itemView.tag = item.role
                } else if (this is CustomViewHolder) {
                    val selectedText = item.role.substring(index, endIndex)
                    itemView.tag = selectedText
                }
            } else {
                (itemView as TextView).text = item.role
                // Without a match, the full role is shown uncolored and becomes the tag for every
                // type using this method.
                itemView.tag = item.role
            }
        }
    }
}
