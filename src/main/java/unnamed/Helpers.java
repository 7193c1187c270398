/*
 * Abstract holder for one static method, doNothing, which returns at once.
 */
package unnamed;

public abstract class Helpers {
    
    public static void doNothing(){
    }

}
