/*
 * Turns a club-tag JSON response into one ClubUsageData row per user equipment. fromResponseData
 * runs the separate parsers over the same JSON, and loadClubPerData then joins their results by
 * id. Each user equipment leads to its tag link, user tag and tag label, and separately to its
 * subtype, from which the equipment, model range, manufacturer and equipment type are reached.
 * Rows are ordered by subtype rank through compareTo and wrapped in a UserEquipmentClubTagAPI. A
 * lookup that finds nothing leaves the matching fields at their defaults, and the row is still
 * kept.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.melriria.game.data.model.object.MultiKeyMap;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import android.util.LongSparseArray;
import unnamed.EquipmentSubtypeParser;
import unnamed.EquipmentTypeParser;
import unnamed.Logger4;
import unnamed.ManufacturerParser;
import unnamed.EquipmentParser;
import unnamed.ModelRangeParser;
import unnamed.UserEquipmentParser;

public class ClubUsageData extends LazyParcelable implements Comparable<ClubUsageData>, Serializable {

    private static final long serialVersionUID = -6622670467821787166L;

    private static final String TAG = AppUtils.getClassName(ClubUsageData.class);

    public static final LazyParcelable.Creator<ClubUsageData> CREATOR = new LazyParcelable.Creator<>(ClubUsageData.class);

    private long user_tag_id;
    private long user_tag_user_equipment_id;
    private UserTag.TagType tag_type;
    private String manfName;
    private String modelRangeName;
    private long user_equipment_id;
    private long equipment_type_id;
    private String equipment_type_display_name;
    private long equipment_subtype_id;
    private String equipment_subtype_display_name;
    private long tag_label_id;
    private String tag_label;
    private long rank;
    private String tag_identifier;
    public String tag_name;
    /**
     * Copied from the user equipment by loadClubPerData.
     */
    private boolean isUserDisabled = false;

    /**
     * Filled only through its setter, and loadClubPerData leaves it null.
     */
    private ClubPerformanceItemsModel clubPerformanceItemsModelArray;
    /**
     * Cache for getTaggingLabel, null until the first call.
     */
    private String tagging_label;

    /**
     * A null response gives null rather than an empty result. If any parser or the join throws,
     * the error is logged and an API object around an empty list is returned. A failed parse
     * therefore looks the same as a response with no equipment.
     */
    public static UserEquipmentClubTagAPI fromResponseData(JSONObject responseData) {
        if(responseData == null) return null;

        ArrayList<ClubUsageData> clubUsageData = new ArrayList<>();
        try {
            MultiKeyMap<Integer, Long, UserTagEquipment> userTagEquipments = UserTagEquipment.parseResult(responseData);
            ArrayList<UserEquipment> userEquipments = UserEquipmentParser.parseUserEquipmentList(responseData);
            LongSparseArray equipmentSubtypes = EquipmentSubtypeParser.parseEquipmentSubtypeMap(responseData);
            LongSparseArray equipmentTypes = EquipmentTypeParser.parseEquipmentTypeMap(responseData);

            LongSparseArray modelRangeMap = ModelRangeParser.parseModelRangeMap(responseData);

            LongSparseArray manufacturerMap = ManufacturerParser.parseManufacturerMap(responseData);
            LongSparseArray equipments = EquipmentParser.parseEquipmentMap(responseData);
            MySparseArray<UserTag> userTags = UserTag.parseResult(responseData);
            MyLongSparseArray<TagLabel> tagLabels = TagLabel.parseResult(responseData);

            return loadClubPerData(userTags, userTagEquipments, userEquipments, tagLabels, equipmentSubtypes, equipments, modelRangeMap, manufacturerMap, equipmentTypes);
        } catch (Exception e) {
            Logger4.logError(TAG, "Failed to parse club response data", e);
        }

        return new UserEquipmentClubTagAPI(clubUsageData);
    }

    /**
     * The LongSparseArray maps are raw, so each lookup is cast to the expected model type. Before
     * sorting, rows follow the order of userEquipments.
     */
    public static UserEquipmentClubTagAPI loadClubPerData(
            MySparseArray<UserTag> userTags,
            MultiKeyMap<Integer, Long, UserTagEquipment> userTagEquipments,
            ArrayList<UserEquipment> userEquipments,
            MyLongSparseArray<TagLabel> tagLabels,
            LongSparseArray equipmentSubtypes,
            LongSparseArray equipments,
            LongSparseArray modelRanges,
            LongSparseArray manufacturers,
            LongSparseArray equipmentTypes
    ) {
        ArrayList<ClubUsageData> clubUsageData = new ArrayList<>();

        for (UserEquipment userEquipment : userEquipments) {
            ClubUsageData usageData = new ClubUsageData();
            usageData.setUser_equipment_id(userEquipment.getId());
            usageData.setUserDisabled(userEquipment.isUserDisabled());

            // The tag link is found by its second key, the user equipment id. Equipment with no
            // link keeps tag ids of 0 and null tag fields.
            UserTagEquipment userTagEquipment = userTagEquipments.getByK2(userEquipment.getId());

            if (userTagEquipment != null) {
                usageData.setUser_tag_user_equipment_id(userTagEquipment.getId());
                usageData.setUser_tag_id(userTagEquipment.getUserTagId());
                UserTag userTag = userTags.get(userTagEquipment.getUserTagId());

                if (userTag != null) {
                    usageData.setTag_identifier(userTag.getManufacturingTag().tag_identifier);
                    usageData.setTag_type(userTag.getTagType());

                    TagLabel tagLabel = tagLabels.get(userTag.getTagLabelId());
                    if (tagLabel != null) {
                        usageData.setTag_label(tagLabel.getDisplayName());
                        usageData.setTag_label_id(tagLabel.getId());
                    }
                }
            }
            // Everything below depends on the subtype. Without it the row keeps rank 0, null names
            // and a type id of 0.
            EquipmentSubtype equipmentSubtype = (EquipmentSubtype) equipmentSubtypes.get(userEquipment.getEquipmentSubtypeId());

            if (equipmentSubtype != null) {
                usageData.setEquipment_subtype_display_name(equipmentSubtype.getDisplayName());
                usageData.setRank(equipmentSubtype.getRank());
                usageData.setEquipment_subtype_id(equipmentSubtype.getId());

                // The manufacturer and model range names are set together, and only when the whole
                // chain from equipment to model range to manufacturer resolves.
                Equipment equipment = (Equipment) equipments.get(userEquipment.getEquipmentId());
                if (equipment != null) {
                    ModelRange modelRange = (ModelRange) modelRanges.get(equipment.getModelRangeId());
                    if (modelRange != null) {
                        Manufacturer manufacturer = (Manufacturer) manufacturers.get(modelRange.getManufacturerId());
                        if (manufacturer != null) {
                            usageData.setManfName(manufacturer.getName());
                            usageData.setModelRangeName(modelRange.getName());
                        }
                    }
                }
                EquipmentType equipmentType = (EquipmentType) equipmentTypes.get(equipmentSubtype.getEquipmentTypeId());
                if (equipmentType != null) {
                    usageData.setEquipment_type_display_name(equipmentType.getDisplayName());
                    // The id comes from the subtype, since that is the key that found this type.
                    usageData.setEquipment_type_id(equipmentSubtype.getEquipmentTypeId());
                    // When the manufacturer chain did not resolve, the type's display name stands
                    // in for the manufacturer name and the model range name becomes empty. Both
                    // are therefore non-null whenever the type was found.
                    if (usageData.getManfName() == null || usageData.getModelRangeName() == null) {
                        usageData.setManfName(equipmentType.getDisplayName());
                        usageData.setModelRangeName("");
                    }
                }
            }
            clubUsageData.add(usageData);
        }
        // Ascending by rank through compareTo. The sort is stable, so rows with equal ranks keep
        // the order of userEquipments.
        Collections.sort(clubUsageData);
        Logger4.logDebug(TAG, "clubUsageData:" + clubUsageData.size());
        return new UserEquipmentClubTagAPI(clubUsageData);
    }

    /**
     * Builds an abbreviation from the first character of each space-separated word of the subtype
     * display name and caches it, so later changes to that name are not reflected. For example,
     * "Sand Wedge" gives "SW", and a result of exactly "P" is replaced with "Putt".
     */
    public String getTaggingLabel() {
        if (tagging_label != null) {
            return tagging_label;
        }

        String[] words = equipment_subtype_display_name.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String w : words) stringBuilder.append(w.charAt(0));
        tagging_label = stringBuilder.toString();

        if ("P".equals(tagging_label)) {
            tagging_label = "Putt";
        }

        return tagging_label;
    }

    /**
     * Orders by ascending rank using the difference cast to int: ranks 3 and 5 give -2, so rank 3
     * comes first.
     */
    @Override
    public int compareTo(ClubUsageData another) {
        return (int) (rank - another.getRank());
    }

    public ClubPerformanceItemsModel getClubPerformanceItemsModelArray() {
        return clubPerformanceItemsModelArray;
    }

    public String getEquipment_subtype_display_name() {
        return equipment_subtype_display_name;
    }

    public long getEquipment_subtype_id() {
        return equipment_subtype_id;
    }

    public String getEquipment_type_display_name() {
        return equipment_type_display_name;
    }

    public long getEquipment_type_id() {
        return equipment_type_id;
    }

    public String getManfName() {
        return manfName;
    }

    public String getModelRangeName() {
        return modelRangeName;
    }

    public long getRank() {
        return rank;
    }

    public String getTag_identifier() {
        return tag_identifier;
    }

    public String getTag_label() {
        return tag_label;
    }

    public long getTag_label_id() {
        return tag_label_id;
    }

    public UserTag.TagType getTag_type() {
        return tag_type;
    }

    public long getUser_equipment_id() {
        return user_equipment_id;
    }

    public long getUser_tag_id() {
        return user_tag_id;
    }

    public long getUser_tag_user_equipment_id() {
        return user_tag_user_equipment_id;
    }

    public boolean isUserDisabled() {
        return isUserDisabled;
    }

    public void setClubPerformanceItemsModelArray(ClubPerformanceItemsModel clubPerformanceItemsModelArray) {
        this.clubPerformanceItemsModelArray = clubPerformanceItemsModelArray;
    }

    public void setEquipment_subtype_display_name(String equipment_subtype_display_name) {
        this.equipment_subtype_display_name = equipment_subtype_display_name;
    }

    public void setEquipment_subtype_id(long equipment_subtype_id) {
        this.equipment_subtype_id = equipment_subtype_id;
    }

    public void setEquipment_type_display_name(String equipment_type_display_name) {
        this.equipment_type_display_name = equipment_type_display_name;
    }

    public void setEquipment_type_id(long equipment_type_id) {
        this.equipment_type_id = equipment_type_id;
    }

    public void setManfName(String manfName) {
        this.manfName = manfName;
    }

    public void setModelRangeName(String modelRangeName) {
        this.modelRangeName = modelRangeName;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setTag_identifier(String tag_identifier) {
        this.tag_identifier = tag_identifier;
    }

    public void setTag_label(String tag_label) {
        this.tag_label = tag_label;
    }

    public void setTag_label_id(long tag_label_id) {
        this.tag_label_id = tag_label_id;
    }

    public void setTag_type(UserTag.TagType tag_type) {
        this.tag_type = tag_type;
    }

    public void setUserDisabled(boolean userDisabled) {
        isUserDisabled = userDisabled;
    }

    public void setUser_equipment_id(long user_equipment_id) {
        this.user_equipment_id = user_equipment_id;
    }

    public void setUser_tag_id(long user_tag_id) {
        this.user_tag_id = user_tag_id;
    }

    public void setUser_tag_user_equipment_id(long user_tag_user_equipment_id) {
        this.user_tag_user_equipment_id = user_tag_user_equipment_id;
    }
}
