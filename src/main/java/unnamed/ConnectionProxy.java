/*
 * Shares one Bluetooth socket among several ConnectionListeners. preConnect marks the proxy as
 * activating and then posts connectInternal, which registers the listener. The first listener
 * subscribes to the socket's state and message streams, and later listeners get the current state
 * replayed to them. States, messages, completion and errors from those streams go out to every
 * registered listener, and completion or an error also tells the FinishListener. When the last
 * listener closes, a finalizer closes the socket after a delay of 5000, unless a new listener
 * connects first.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;
import org.melriria.game.util.ThisCannotBeHappenException;

/**
 * Shares one master socket among several ConnectionListeners. Every callback to listeners is
 * deferred through postDelayed rather than run on the observable's own callback.
 */
public abstract class ConnectionProxy {

  /**
   * Log prefix made of the class name and this proxy's hashCode in brackets, so log lines from
   * different proxies can be told apart.
   */
  public final String logTag = AppUtils.getClassName(this.getClass()) + "[" + this.hashCode() + "]";
  /**
   * Copy-on-write, so the loops over it work on a snapshot while listeners connect or close.
   */
  public final CopyOnWriteArraySet<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
  /**
   * Holds the state and message subscriptions; closeInternal clears it, which disposes them.
   */
  public CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Each path that calls it sets it to null afterwards. A null value also makes connectInternal
   * reject new connections.
   */
  public volatile FinishListener finishListener;
  /**
   * The pending delayed close set by onClose; null means no close is pending. connectInternal sets
   * it to null, which cancels the close.
   */
  public volatile Runnable finalizer;
  /**
   * Starts NOT_ACTIVE. preConnect can set it to ACTIVATING, and after that it holds the last state
   * seen on the socket's state stream.
   */
  public final AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.NOT_ACTIVE);
  /**
   * Set to null once closeInternal has run, and several methods treat null as closed.
   */
  public BluetoothDiscovery masterSocket;

  public ConnectionProxy(BluetoothDiscovery masterSocket, FinishListener finishListener) {
    this.masterSocket = masterSocket;
    this.finishListener = finishListener;
    createError();
  }

  /**
   * Returns null once the socket is closed.
   */
  public Object getKey() {
    return null != masterSocket ? masterSocket.getKey() : null;
  }

  public Throwable createError() {
    return null;
  }

  /**
   * Tells the FinishListener first, then each listener that is still registered.
   */
  private void onCompleteInternal() {
    Logger4.debug(logTag, "subscribeOnNewMessage().onComplete()");
    if (null != finishListener) {
      finishListener.onFinish(ConnectionProxy.this);
      finishListener = null;
    }
    for (ConnectionListener refConnection : listeners) {
      refConnection.onComplete();
    }
  }

  //==============================================subscribeOnNewMessages

  private void scheduleComplete() {
    if (isDebug()) Logger4.debug(logTag, "subscribeOnNewMessage().onComplete() pre" + describe(null));
    postDelayed(this::onCompleteInternal, 0);
  }

  private void onFinallyInternal() {
    Logger4.debug(logTag, "ubscribeOnNewMessage().doFinally()");
    closeInternal();
  }

  private void scheduleFinally() {
    if (isDebug()) Logger4.debug(logTag, "subscribeOnNewMessage().doFinally() pre" + describe(null));
    // Uses delay 1 rather than 0, so a complete or error posted with 0 is due first and reaches
    // listeners before closeInternal clears them.
    postDelayed(this::onFinallyInternal, 1);
  }

  private void handleNewMessage(Message2 m) {
    if (isDebug()) Logger4.debug(logTag, "onNewMessage()" + describe(null));
    postDelayed(() -> dispatchNewMessage(m), 0);
  }

  /**
   * Error consumer for the state stream; it drops the error.
   */
  public static void ignoreError(Throwable throwable) {
  }

  /**
   * Stores the new state before notifying, so isConnected and connectInternal already read it
   * during the callbacks.
   */
  private void notifyStateChange(ConnectionState newState) {
    Logger4.debug(logTag, "subscribeOnStateChange() newState = " + newState.name());
    state.set(newState);
    for (ConnectionListener refConnection : listeners) {
      refConnection.onStateChanged(newState);
    }
  }

  private void scheduleStateChange(final ConnectionState newState) {
    postDelayed(() -> notifyStateChange(newState), 0);
  }

  public final void subscribeStates(Observable<ConnectionState> observable) {
    // Errors on the state stream are ignored; only the message stream reports errors to listeners.
    subscriptions.add(observable.subscribe(this::scheduleStateChange, ConnectionProxy::ignoreError));
  }

  public final void subscribeMessages(Observable<Message2> observable) {
    if (isDebug()) Logger4.debug(logTag, "subscribeOnNewMessage()" + describe(null));
    if (null != observable) {
      subscriptions.add(observable
        .doFinally(() -> scheduleFinally())
        .subscribe(
          m -> handleNewMessage(m)
          , throwable -> scheduleError(throwable)
          , () -> scheduleComplete()
        ));
    } else {
      // The exception is thrown and caught only to give the warning a stack trace. Nothing is
      // subscribed, so listeners get no messages and no completion.
      try {
        throw new ThisCannotBeHappenException("observable is missing master socket = " + masterSocket);
      } catch (ThisCannotBeHappenException e) {
        Logger4.warning(logTag, "Handled - subscribeOnNewMessage:" + e, e);
      }
    }
  }

  /**
   * Same order as completion: the FinishListener is told and then nulled, and after that each
   * listener gets onError.
   */
  private void notifyErrorInternal(Throwable e) {
    if (isDebug()) Logger4.debug(logTag, "subscribeOnNewMessage().onError() post" + describe(null));
    if (null != finishListener) {
      finishListener.onFinish(ConnectionProxy.this);
      finishListener = null;
    }
    for (ConnectionListener refConnection : listeners) {
      refConnection.onError(e);
    }
  }

  private void scheduleError(Throwable throwable) {
    Logger4.error(logTag, "subscribeOnNewMessage().onError() pre" + describe(null), throwable);
    postDelayed(() -> notifyErrorInternal(throwable), 0);
  }

  public boolean isDebug() {
    return ActionRepository.isDebugEnabled();
  }

  /**
   * Builds a one-line summary of the proxy for logs; a null conn prints NULL.
   */
  public String describe(ConnectionListener conn) {
    String master = null != masterSocket ? AppUtils.getObjectDescription(masterSocket) : "NULL";
    String connection = null != conn ? AppUtils.getObjectDescription(conn) : "NULL";
    return "   state = " + state.get().name()
      + "  masterSocket = " + master
      + "  finalizer = " + (null != finalizer)
      + "  finishListener = " + (null != finishListener)
      + "  conn's = " + listeners.size()
      + "  proxy = " + connection
      ;
  }

  /**
   * Removes the listener. If none remain and no close is pending, it schedules a finalizer that
   * calls closeInternal after a delay of 5000.
   */
  public void onClose(final ConnectionListener conn) {
    listeners.remove(conn);
    if (listeners.size() == 0 && (null == finalizer)) {
      Logger4.debug(logTag, "onClose() prepare finalizer  " + describe(conn));
      synchronized (this) {
        finalizer = new Runnable() {
          @Override
          public void run() {
            if (isDebug()) Logger4.debug(logTag, "onClose().finalizer" + describe(conn));
            // Closes only if this finalizer is still the current one. A connect in between sets
            // finalizer to null, so a stale task does nothing.
            if (finalizer == this) {
              closeInternal();
            }
          }
        };
      }
      postDelayed(finalizer, 5000);
    }
  }

  /**
   * Every deferred step in this class goes through ActionRepository.postDelayed.
   */
  public void postDelayed(Runnable runnable, long delay) {
    ActionRepository.postDelayed(runnable, delay);
  }

  private void closeLater(ConnectionListener refConnection) {
    onClose(refConnection);
  }

  /**
   * Listeners that are not registered are ignored, so a second close does nothing. Removal happens
   * at once, so isConnected turns false right away, while onClose runs on a later posted task.
   */
  public final void close(final ConnectionListener connection) {
    if (!listeners.contains(connection)) {
      Logger4.debug(logTag, "close() already closed");
      return;
    }
    Logger4.debug(logTag, "close()" + describe(connection));
    listeners.remove(connection);
    postDelayed(() -> closeLater(connection), 0);
  }

  public static void notifyError(ConnectionListener refConnection, Throwable throwable) {
    refConnection.onError(throwable);
  }

  /**
   * True only when the socket is open, the last known state is ACTIVE or ACTIVATING, and the
   * listener is registered.
   */
  public boolean isConnected(ConnectionListener refConnection) {
    return (null != masterSocket)
      && (state.get() == ConnectionState.ACTIVE || state.get() == ConnectionState.ACTIVATING)
      && listeners.contains(refConnection);
  }

  /**
   * Checks run in order and only the first failure is used. It is reported and then delivered to
   * the listener's onError 1 ms later, with the preConnect exception as its cause.
   */
  private void connectInternal(final Throwable throwable, final ConnectionListener refConnection, long timeout) {
    Throwable exc = null;
    if (!BluetoothController.getInstance().isEnabled()) {
      exc = new RuntimeException(" Bluetooth is disabled", throwable);
    } else if (null == finishListener || null == masterSocket) {
      exc = new RuntimeException("Try to connect on closed socket, finishListener =" + (null != finishListener) + "masterSocket =" + (null != masterSocket), throwable);
    } else if (listeners.contains(refConnection)) {
      exc = new RuntimeException("Try to connect twice", throwable);
    }//fallthrough connect
    if (null != exc) {
      ErrorHandler.getInstance().report(exc);
      final Throwable error = exc;
      postDelayed(() -> notifyError(refConnection, error), 1);
    } else {
      // A pending finalizer means the earlier subscriptions were kept alive, so this connect must
      // not subscribe a second time.
      final boolean prepareFinalizeInited = finalizer != null;
      Logger4.debug(logTag, "connect()" + describe(refConnection));
      finalizer = null;
      listeners.add(refConnection);
      // Example: with no listeners and no finalizer, adding one gives size 1 and subscribes. A
      // second listener, or one that arrives while a finalizer is pending, takes the replay branch
      // instead.
      if ((listeners.size() == 1) && (!prepareFinalizeInited)) {
        subscribeStates(masterSocket.stateObservable());
        subscribeMessages(masterSocket.messageObservable(timeout));
      } else {
        ConnectionState state_ = this.state.get();
        // Replays the states the new listener missed, ACTIVE as ACTIVATING and then ACTIVE. The
        // calls are direct here, not posted.
        if (state_ == ConnectionState.ACTIVE) {
          refConnection.onStateChanged(ConnectionState.ACTIVATING);
          refConnection.onStateChanged(ConnectionState.ACTIVE);
        } else if (state_ == ConnectionState.ACTIVATING) {
          refConnection.onStateChanged(ConnectionState.ACTIVATING);
        } else {
          throw new BluetoothRunTimeException("Somehow trying connect when proxy in terminating state, curr state = " + this.state.get());
        }
      }
    }
  }

  private void dispatchNewMessage(Message2 message2) {
    dispatchMessage(message2);
  }

  public void dispatchMessage(Message2 message2) {
    // Delivers to a copy, so listeners that connect or close inside onMessage don't change this
    // round.
    HashSet<ConnectionListener> listeners_ = new HashSet<>(listeners);
    for (ConnectionListener refConnection : listeners_) {
      refConnection.onMessage(message2);
    }
  }

  public void closeInternal() {
    // The masterSocket check makes repeated calls a no-op.
    if (null == masterSocket) return; // already closed
    Logger4.debug(logTag, "closeInternal()" + describe(null));
    // Tells the FinishListener only if completion or an error has not already done so.
    if (null != finishListener) {
      finishListener.onFinish(this);
      finishListener = null;
    }
    masterSocket.close();
    masterSocket = null;
    // The listeners are dropped without any callback, and clearing the subscriptions disposes
    // them.
    listeners.clear();
    subscriptions.clear();
  }

  /**
   * The guard is masterSocket, not finishListener. The socket and listeners are left in place, so
   * closeInternal can still run later.
   */
  public void forceClose() {
    Logger4.debug(logTag, "forceClose()" + describe(null));
    if (null == masterSocket) return;//already closed
    if (null != finishListener) {
      finishListener.onFinish(this);
      finishListener = null;
    }
    // A GattConnector is disconnected rather than closed.
    if (masterSocket instanceof GattConnector) {
      ((GattConnector) masterSocket).disconnect();
    } else {
      masterSocket.close();
    }
  }

  public void preConnect(final ConnectionListener refConnection, long timeout) {
    if (ActionRepository.isDebugEnabled()) Logger4.debug(logTag, "preConnect()" + describe(refConnection));
    // Built here so that its stack trace points to the caller of preConnect and it records the
    // flags at this moment. It becomes the cause of any error that connectInternal raises.
    Throwable sourceException = new RuntimeException("finishListener =" + (null != finishListener)
      + "masterSocket =" + (null != masterSocket));
    // Only NOT_ACTIVE moves to ACTIVATING, under a lock on the state holder; any other state is
    // left as it is.
    synchronized (this.state) {
      if (this.state.get() == ConnectionState.NOT_ACTIVE)
        this.state.set(ConnectionState.ACTIVATING);
    }
    // Registration happens later on the posted task, so isConnected stays false for this listener
    // until that task runs.
    postDelayed(() -> connectInternal(sourceException, refConnection, timeout), 0);
  }

  /**
   * Called with the proxy when it completes, fails or is closed.
   */
  public static interface FinishListener {
    void onFinish(ConnectionProxy proxy);
  }

}
