package unnamed;

import io.reactivex.Observable;

/**
 * Base class to create new handlers
 *
 */
public abstract class BaseHandler extends Observable implements Observer {

}
