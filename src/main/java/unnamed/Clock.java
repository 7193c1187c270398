package unnamed;

import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.UserEquipment;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.model.UserTagEquipment;

/**
 * One club of a user's bag: the user's equipment with its subtype, model and maker, the tag
 * paired with it (null when none) and its label, and the club as the bag screens show it.
 */
public class Clock {
    public UserEquipment clubUserEquipment;
    public EquipmentSubtype equipmentSubtype;
    public ModelRange model;
    public Manufacturer manufacturer;
    public UserTagEquipment clubUserTagUserEquipment;
    public UserTag serialTag;
    public TagLabel clubTagLabel;
    public ClubUsageDataAndPerformance usage;

    /** The club as the bag and its charts show it. */
    public ClubUsageDataAndPerformance toPerformanceData() {
        return usage;
    }

    /** The club's short label, such as "PW" for a pitching wedge. */
    public String getShortName() {
        return usage.getTaggingLabel();
    }
}
