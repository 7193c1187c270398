/*
 * Equipment entry that adds a model range and a manufacturer to the type and subtype held by
 * EquipmentBase.
 */
package unnamed;

import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;

public class EquipmentItem extends EquipmentBase
{
    public ModelRange model;
    public Manufacturer manufacturer;

    public EquipmentItem(EquipmentType type, EquipmentSubtype subtype, ModelRange model, Manufacturer manufacturer)
    {
        super(type, subtype);
        this.model = model;
        this.manufacturer = manufacturer;
    }

    @Override
    public String toString()
    {
        // A null model prints EMPTY. The model text follows the base string with no separator
        // added.
        return super.toString() + "model_name : " + (model == null ? "EMPTY" : model.getName());
    }
}
