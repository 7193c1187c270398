/*
 * Declares no members beyond those inherited from ViewContract.
 */
package unnamed;

public interface DayViewContract extends ViewContract
{

}
