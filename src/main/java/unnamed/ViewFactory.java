/*
 * Returns a new ChainedIntMap built from the requested view type on each call.
 */
package unnamed;

public class ViewFactory implements StoreFactory{


    @Override
    public IndexedStore createStore(int viewType){
        return new ChainedIntMap(viewType);
    }

}
