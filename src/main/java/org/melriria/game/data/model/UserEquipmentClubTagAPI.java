/*
 * Wraps a list of ClubUsageData and provides linear lookups by subtype, tag identifier, tag label
 * id or user equipment id. Each lookup scans the list in order and returns the first match. They
 * share the list given to the constructor or to setUserEquipClubTag, which is stored as given, so
 * later changes by the caller are visible here.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Typed;

@SuppressWarnings("serial")
public class UserEquipmentClubTagAPI extends LazyParcelable implements Serializable, Typed,
        Comparable<UserEquipmentClubTagAPI> {

    /**
     * Returned by getType as this object's type name.
     */
    public static final transient String OBJECT = "user_equipment_club_tag_api";
    public static final LazyParcelable.Creator<UserEquipmentClubTagAPI> CREATOR
            = new LazyParcelable.Creator<>(UserEquipmentClubTagAPI.class);

    private static final long serialVersionUID = 5803529707067008163L;

    /**
     * The no-argument constructor starts it empty. A null list passed to the other constructor or
     * the setter would make every lookup fail when it iterates.
     */
    private ArrayList<ClubUsageData> userEquipClubTag;

    public UserEquipmentClubTagAPI() {
        userEquipClubTag = new ArrayList<>();
    }

    public UserEquipmentClubTagAPI(ArrayList<ClubUsageData> clubUsageList) {
        userEquipClubTag = clubUsageList;
    }

    @Override
    public String getType() {
        return OBJECT;
    }

    public List<ClubUsageData> getUserEquipClubTag() {
        return userEquipClubTag;
    }

    public void setUserEquipClubTag(ArrayList<ClubUsageData> userEquipClubTag) {
        this.userEquipClubTag = userEquipClubTag;
    }

    /**
     * Returns "-" when no club has the given subtype, so callers always get a displayable string.
     */
    public String getTagLabel(long equipment_subtype_id) {
        String label = "-";
        for (ClubUsageData item : userEquipClubTag) {

            if (item.getEquipment_subtype_id() == equipment_subtype_id) {
                label = item.getTaggingLabel();
                break;
            }
        }
        return label;
    }

    public ClubUsageData getTagLabelFromTagIdentifier(String tagIdentifier){
        ClubUsageData temp=null;
        for (ClubUsageData tag:userEquipClubTag
             ) {
            // Entries with a null identifier are skipped. When nothing matches, the method returns
            // null.
            if(tag.getTag_identifier()!=null)
            if(tag.getTag_identifier().equals(tagIdentifier)){
                temp=tag;
                break;
            }

        }
        return temp;
    }

    public ClubUsageData getTagLabelFromTag_id(long tag_label_id) {
        ClubUsageData temp=null;
        for (ClubUsageData tag:userEquipClubTag
                ) {
            // Entries whose label id is 0 never match, so looking up 0 always returns null.
            if(tag.getTag_label_id()!=0)
                if(tag.getTag_label_id()==tag_label_id){
                    temp=tag;
                    break;
                }

        }
        return temp;
    }

    public ClubUsageData getClubByUserEquipment(long user_equipment_id) {
        ClubUsageData item = null;
        for (ClubUsageData club : userEquipClubTag) {
            if (club.getUser_equipment_id() == user_equipment_id) {
                item = club;
                break;
            }
        }
        return item;
    }

    @Override
    public int compareTo(UserEquipmentClubTagAPI another) {
        // Every instance compares equal, so sorting keeps the existing order.
        return 0;
    }
}
