package unnamed;

import java.io.Serializable;

import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.EquipmentType;

/**
 * A club being set up: its equipment type and subtype, either of which may still be unset.
 */
public abstract class EquipmentBase implements Serializable {
    public EquipmentType equipmentType;
    public EquipmentSubtype equipmentSubtype;

    public EquipmentBase(EquipmentType equipmentType, EquipmentSubtype equipmentSubtype) {
        this.equipmentType = equipmentType;
        this.equipmentSubtype = equipmentSubtype;
    }

    @Override
    public String toString() {
        return "type_name : " + (equipmentType == null ? "EMPTY" : equipmentType.getName())
                + " subtype_name : " + (equipmentSubtype == null ? "EMPTY" : equipmentSubtype.getName()) + " ";
    }
}
