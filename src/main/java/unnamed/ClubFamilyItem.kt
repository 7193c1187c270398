/*
 * Draws one expandable equipment-type group as a single list row, with its clubs built as nested
 * rows inside it instead of as child items. getView reuses a recycled row through the ViewHolder
 * kept in its tag. It fills the header with the type name, the enabled-club count and a check
 * mark, and rebuilds the club rows when expanded. A club's switch goes to the presenter through
 * onClubToggled, which then calls updateListener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.melriria.game.R
import org.melriria.game.data.model.EquipmentType

class ClubFamilyItem(val context: Context, val viewModel: MedallionClubsPresenter<*>, val equipmentType: EquipmentType,
                     val clubs: List<Clock>, val updateListener: UpdateListener) :
    MedallionModel.Item {
    /**
     * Changed only by expand and collapse; the change takes effect the next time getView binds the
     * row.
     */
    private var expanded: Boolean = false

    interface UpdateListener {
        fun onChanged()
    }

    /**
     * Always null, with childCount 0: clubs are nested views inside this row, not child items.
     */
    override fun getChild(position: Int): MedallionModel.Item? {
        return null
    }

    override fun childCount(): Int {
        return 0
    }

    override fun getType(): Int {
        return MedallionModel.ItemType.CLUB_FAMILY.ordinal
    }

    override fun expand() {
        expanded = true
    }

    override fun collapse() {
        expanded = false
    }

    override fun getView(convertView: View?, parent: ViewGroup, isLastItem: Boolean): View {
        var convertView = convertView

        val holder: ViewHolder
        // No recycled row: inflate the layout and cache its views in a ViewHolder stored as the
        // tag, which later calls read back.
        if (convertView === null) {
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.remy_club_family_list_item_layout, parent, false)

            holder = ViewHolder()
            convertView!!.tag = holder

            holder.contentLayout = convertView!!.findViewById(R.id.content_layout)
            holder.headerView = convertView!!.findViewById(R.id.header_view)!!
            holder.txtTitle = holder.headerView.findViewById(R.id.title)!!
            holder.icon = holder.headerView.findViewById(R.id.icon)!!
            holder.txtFooter = convertView!!.findViewById(R.id.footer_text)!!
            holder.btnAdd = convertView!!.findViewById(R.id.add_button)!!
            holder.imgCheck = convertView!!.findViewById(R.id.img_green_check)!!
            holder.txtDescription = holder.headerView.findViewById(R.id.description)!!
            holder.llList = convertView!!.findViewById(R.id.club_list)!!
        } else {
            holder = convertView!!.tag as ViewHolder
        }

        // keeps clicks on the content from reaching the row
        holder.contentLayout.setOnClickListener { it.isClickable }

        holder.txtTitle.text = equipmentType.getDisplayName()
        // The header icon turns to -90 degrees while expanded and back to 0 when collapsed.
        holder.icon.rotation = (if (expanded) -90 else 0).toFloat()

        if (clubs.isEmpty()) {
            holder.txtFooter.setVisibility(View.VISIBLE)
            holder.txtFooter.text =
                context.getString(R.string.message_no_clubs_in_family, equipmentType.getDisplayName())
        } else {
            holder.txtFooter.setVisibility(View.GONE)
        }

        holder.contentLayout.setVisibility(if (expanded) View.VISIBLE else View.GONE)
        holder.btnAdd.setOnClickListener { viewModel.onAddClubClicked(equipmentType) }

        // A collapsed row skips the rebuild and keeps its old club rows, hidden along with
        // contentLayout.
        if (expanded) {
            addClubViews(holder.llList)
        }

        // Example: 3 clubs with 2 enabled show the check mark and "2"; with none enabled the mark
        // is INVISIBLE, so it still holds its space.
        val activatedClubsCount =
            clubs.filter { viewModel .isClubEnabled(it) }.count()
        holder.imgCheck.setVisibility(if (activatedClubsCount <= 0) View.INVISIBLE else View.VISIBLE)
        holder.txtDescription.text = activatedClubsCount.toString()

        return convertView!!
    }

    private fun addClubViews(
        layout: LinearLayout) {
        if (clubs.isEmpty()) {
            layout.removeAllViews()
            return
        }

        if (layout.childCount > clubs.size) {
            layout.removeViewsInLayout(clubs.size, layout.childCount - clubs.size)
        }
        // All children are gone after this, so the loop below inflates a fresh row for every club.
        layout.removeAllViews()
        layout.invalidate()

        for (clockNum in clubs.indices) {
            val clockDomain = clubs.get(clockNum)
            val view: View
            if (layout.childCount > clockNum) {
                view = layout.getChildAt(clockNum)
            } else {
                view = LayoutInflater.from(context).inflate(
                    R.layout.kzn_setup_club_info_list_item,
                    layout,
                    false
                )
                layout.addView(view)
            }

            bindClubRow(view, clockDomain!!)
        }
    }

    private fun bindClubRow(view: View, cd: Clock) {
        val clubTagNameText = view.findViewById<TextView>(R.id.club_short_name)
        clubTagNameText.text = cd.shortName

        val sb: String
        // A club without a model shows a placeholder; otherwise the text reads "manufacturer,
        // model".
        if (cd.model === null) {
            sb = context.getString(R.string.title_model_not_set)
        } else {
            sb = "${cd.manufacturer.name}, ${cd.model.name}"
        }

        val txtInfoTag = view.findViewById<TextView>(R.id.tag_info_tag_name)
        txtInfoTag.text = sb

          // The state is set before the listener is attached, so binding it does not call
          // onClubToggled.
          view.findViewById<SwitchCompat>(R.id.switch_activate_club).isChecked =
              viewModel.isClubEnabled(cd)

        view.findViewById<SwitchCompat>(R.id.switch_activate_club)
            .setOnCheckedChangeListener { bt, isChecked ->
                onClubToggled(cd, isChecked)
            }
    }

    /**
     * Runs once per switch change; the header count and check mark are only refreshed on the next
     * getView.
     */
    private fun onClubToggled(clock: Clock, isChecked: Boolean) {
        viewModel.setClubDisabled(clock, isChecked)

        updateListener.onChanged()
    }

    /**
     * All fields are set together on the first inflation in getView, before any read.
     */
    class ViewHolder {
        lateinit var contentLayout: View
        lateinit var headerView: View
        lateinit var txtTitle: TextView
        lateinit var icon: View
        lateinit var txtFooter: TextView
        lateinit var btnAdd: View
        lateinit var imgCheck: ImageView
        lateinit var txtDescription: TextView
        lateinit var llList: LinearLayout
    }
}
