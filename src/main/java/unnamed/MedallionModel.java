/*
 * Adapts a list of group rows to the platform's ExpandableListView: each adapter callback looks up
 * the group by position and hands counting, child lookup, drawing and expand/collapse to that
 * Item. The group list is copied at construction, and each group gets onAttach at that point;
 * children are reached only through their group's getChild. View types are the ItemType ordinals,
 * and ids are plain positions that are declared unstable.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an expandable list (device settings, club setup): each group row is an Item that
 * draws itself and may hold child rows. It is the list's adapter.
 */
public class MedallionModel extends BaseExpandableListAdapter {

    /** The kinds of row, for view recycling. */
    public enum ItemType {
        /**
         * Each row's getType returns one of these ordinals, and the adapter reports
         * values().length as its type count, so getType must stay within 0 to 8, as the platform
         * requires; adding or reordering values changes the numbers.
         */
        SIMPLE,
        CUSTOM,
        SECTION_HEADER,
        TAG,
        REMY_DEVICE,
        WALLE_DEVICE,
        SETUP_NEW_DEVICE,
        SIMPLE_SELECT_CLUB,
        CLUB_FAMILY
    }

    /**
     * A row. Some rows name their members differently; each chain below ends in a default, so a
     * row overrides the name it uses: getChildCount, getCount or childCount; getChild or getItem;
     * getView or getItemView; onExpand or expand; onCollapse or collapse.
     */
    public interface Item {

        int getType();

        default View getView(View convertView, ViewGroup parent, boolean expanded) {
            // Drawing falls through to getItemView, whose default throws
            // UnsupportedOperationException naming the row's class, so a row must override one of
            // the two before it is shown.
            return getItemView(convertView, parent, expanded);
        }

        default View getItemView(View convertView, ViewGroup parent, boolean expanded) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " draws no view");
        }

        default int getChildCount() {
            // With no override the chain ends at childCount's 0, so a plain row shows as a group
            // with nothing to expand.
            return getCount();
        }

        default int getCount() {
            return childCount();
        }

        default int childCount() {
            return 0;
        }

        default Item getChild(int position) {
            return getItem(position);
        }

        default Item getItem(int position) {
            // A row that reports children must override this too, because the adapter calls
            // getType and getView on whatever it returns.
            return null;
        }

        default void onExpand() {
            expand();
        }

        default void expand() {
        }

        default void onCollapse() {
            collapse();
        }

        default void collapse() {
        }

        /**
         * MedallionModel calls onAttach on each group it is built with, and nothing in it calls
         * onDetach.
         */
        default void onAttach() {
        }

        default void onDetach() {
        }
    }

    /** A child row. */
    public interface Child extends Item {
    }

    /** Bases for rows that are classes. */
    public abstract static class ItemBase implements Item {
    }

    public abstract static class ListItem extends ItemBase {
    }

    public abstract static class Adapter extends ItemBase {
    }

    private final List<Item> groups;

    public MedallionModel() {
        this(new ArrayList<>());
    }

    public MedallionModel(List<? extends Item> groups) {
        // The list is copied, so later changes to the caller's list do not reach the adapter;
        // items added through getItems afterwards are never attached.
        this.groups = new ArrayList<>(groups);
        for (Item item : this.groups) {
            item.onAttach();
        }
    }

    public MedallionModel(MedallionModel other) {
        // Shares the other model's items, and each of them receives onAttach again.
        this(other.groups);
    }

    public List<Item> getItems() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Item getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Item getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: an id names a slot, not
        // a row.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groups.get(groupPosition).getType();
    }

    @Override
    public int getChildTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getType();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return groups.get(groupPosition).getView(convertView, parent, isExpanded);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A child receives isLastChild in the argument slot that groups use for expanded.
        return getChild(groupPosition, childPosition).getView(convertView, parent, isLastChild);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The group's onExpand and onCollapse run as the list expands or collapses it, and they
        // reach the empty expand and collapse defaults unless overridden.
        groups.get(groupPosition).onExpand();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        groups.get(groupPosition).onCollapse();
    }
}
