package unnamed;

import java.util.List;

/**
 * DAO of the ai_hole_index table (rows are PinState); AiHoleIndexDao implements it.
 */
public abstract class AiHoleIndexDaoBase {

    public abstract void insertAll(List list);

    public abstract void deleteAll();

    public abstract List getByHoleIndexId(long holeIndexId);

    public abstract List getByHoleIndexIdAndGfcId(long holeIndexId, int gfcId);
}
