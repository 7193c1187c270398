/*
 * Serializes requests over one connection and tracks notification subscriptions. sendMessage
 * defers enqueueMessage, and only the head of requestQueue is delivered to masterSocket. When
 * dispatchMessage receives a response, handleResponse removes that head, and the next request is
 * sent. notificationsMap maps a notification id to its listeners, and notificationsMessageMap
 * keeps a copy of the subscribe message for that id. Only the first subscribe and the last
 * unsubscribe for an id reach the queue. Incoming notifications are delivered to every listener of
 * their id.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

public abstract class RequestQueueManager extends ConnectionProxy {
    public final LinkedList requestQueue = new LinkedList();
    public final HashMap notificationsMap = new HashMap();
    public final HashMap notificationsMessageMap = new HashMap();

    public RequestQueueManager(ShotSink masterSocket, FinishListener finishListener) {
        super(masterSocket, finishListener);
    }

    /**
     * 1) if notification then update map but don't put it in queue
     * 2) else put message in queue and send it
     */
    private void enqueueMessage(Message2 message, NotificationListener listener) {
        // False means the subscription change stays local and is never queued, for example when a
        // second listener joins an id.
        if (!updateNotification(message, listener)) return;
        requestQueue.addLast(new QueuedRequest(listener, message));
        // A size of 1 means nothing was in flight. Otherwise this request waits until
        // dispatchMessage handles the current head's response.
        if (requestQueue.size() == 1) sendQueuedMessage();
    }

    /**
     * Notifications go to their subscribers; anything else is the response to the queued request.
     */
    @Override
    public void dispatchMessage(Message2 message) {
        // Subscription messages of notification type are treated as the reply to a queued
        // subscribe or unsubscribe request, not fanned out.
        if (isNotificationMessage(message) && !isSubscriptionMessage(message)) {
            dispatchNotification(message);
        } else {
            handleResponse(message);
            // The head is already removed at this point, so this sends the next waiting request,
            // if any.
            sendQueuedMessage();
        }
    }

    /**
     * @return true if the given message should be sent
     */
    public final boolean updateNotification(Message2 message, NotificationListener listener) {
        boolean result = false;
        // Any other message falls through to result = true and is always sent.
        if (isNotificationMessage(message) && isSubscriptionMessage(message)) {
            Object id = getNotificationId(message);
            Set listeners = (Set) notificationsMap.get(id);
            // An unsubscribe from a listener that is not registered throws instead of being
            // queued.
            if (!isSubscribeRequest(message)) {
                // this is unsubscribe request
                if (listeners == null || !listeners.contains(listener))
                    throw new BluetoothRunTimeException("Gatt not subscribed to this notification, id = " + id.toString());
                listeners.remove(listener);
                // With two listeners on one id, the first unsubscribe returns false. The second
                // empties the set, clears both maps and returns true.
                if (listeners.size() == 0) {
                    notificationsMap.remove(id);
                    notificationsMessageMap.remove(id);
                    result = true;
                }
            } else {   // enable notification
                if (listeners != null) {
                    if (listeners.contains(listener))
                        throw new BluetoothRunTimeException("Gatt already participated on notification, notification id = " + id.toString());
                    listeners.add(listener);
                } else {
                    // first subscriber for this notification
                    listeners = Collections.newSetFromMap(new ConcurrentHashMap<NotificationListener, Boolean>());
                    notificationsMap.put(id, listeners);
                    // The stored copy is what unsubscribeAll later passes to sendMessage for this
                    // id.
                    notificationsMessageMap.put(id, copyMessage(message));
                    listeners.add(listener);
                    // Later subscribers only join the set, so the device sees one subscribe per
                    // id.
                    result = true;
                }
            }
        } else result = true;
        if (isDebug()) Logger2.e(logTag, "handleMessage() result = " + result + describeState(listener));

        return result;
    }

    public String describeState(NotificationListener listener) {
        return super.describe(listener) + "   notificationsMap size = " + notificationsMap.size() + "  rwQueue size = " + requestQueue.size() + "  notificationsMessageMap size = " + notificationsMessageMap.size();
    }

    public void unsubscribeAll(NotificationListener listener) {
        // A local copy keeps the null check and the later use on the same reference.
        BluetoothDiscovery masterSocket = this.masterSocket;
        if (masterSocket != null && ((ShotSink) masterSocket).isConnected()) {
            // The loop iterates over a snapshot of the entries, so changes to notificationsMap do
            // not disturb it.
            for (Map.Entry entry : new HashSet<Map.Entry>(notificationsMap.entrySet())) {
                if (((Set) entry.getValue()).contains(listener)) {
                    Object id = entry.getKey();
                    Message2 message = (Message2) notificationsMessageMap.get(id);
                    // Goes through the queue like any other request, using the message stored when
                    // the id was first subscribed.
                    sendMessage(message, listener);
                }
            }
        }
        // The superclass close runs whether or not anything was sent.
        super.onClose(listener);
    }

    public abstract Object getNotificationId(Message2 message);

    public abstract boolean isNotificationMessage(Message2 message);

    public abstract boolean isSubscriptionMessage(Message2 message);

    public abstract Message2 copyMessage(Message2 message);

    public abstract boolean isSubscribeRequest(Message2 message);

    public final void dispatchNotification(Message2 message) {
        if (isDebug()) Logger2.e(logTag, "onNewNotification()" + describeState(null) + " message = " + message.toString());
        Object id = getNotificationId(message);
        Set listeners = (Set) notificationsMap.get(id);
        // A notification with no registered listeners is dropped silently.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (NotificationListener listener : (Set<NotificationListener>) listeners) {
            listener.onMessage(message);
        }
    }

    public abstract boolean isMatchingResponse(Message2 response, Message2 request);

    /**
     * Delivers the response to the listener of the oldest queued request and removes that request.
     */
    public final void handleResponse(Message2 message) {
        // The request is only peeked, so it stays at the head until after its listener has been
        // called.
        QueuedRequest request = (QueuedRequest) requestQueue.peekFirst();
        if (request == null)
            throw new BluetoothRunTimeException("Somehow receive response for not existent request");
        if (isDebug()) Logger2.e(logTag, "onNewResponse()" + describeState((NotificationListener) request.first) + " message = " + message.toString());
        // Notification-type replies, meaning subscription acknowledgements, are not passed to the
        // listener, but their request is still removed.
        if (!isNotificationMessage(message)) {
            // The request/response match is checked only when detailed logs are on.
            if (AppUtils.isDetailedLogs() && !isMatchingResponse(message, (Message2) request.second))
                throw new BluetoothRunTimeException("Received message EventType parameter not fit to sender");
            ((NotificationListener) request.first).onMessage(message);
        }
        requestQueue.pollFirst();
    }

    /**
     * send current message via the request queue
     */
    public void sendMessage(final Message2 message, final NotificationListener listener) {
        if (isDebug()) Logger2.e(logTag, "sendMessage()" + describeState(listener) + " message = " + message.toString());
        // With a delay of 0, the enqueue runs as a posted task rather than directly on the
        // caller's stack.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueueMessage(message, listener);
            }
        }, 0);
    }

    /**
     * Sends the head of the queue, dropping requests whose listener is no longer connected.
     */
    public final void sendQueuedMessage() {
        if (isDebug()) Logger2.e(logTag, "sendQueuedMessage() " + describeState(null));
        QueuedRequest head = (QueuedRequest) requestQueue.peekFirst();
        if (head == null) return;

        // Recursion drops consecutive requests from disconnected listeners. For example, with a
        // queue of [gone, gone, live], two are removed and the live one is delivered.
        if (!((NotificationListener) head.first).isConnected()) {
            // listener is gone, drop its request and move on
            requestQueue.pollFirst();
            sendQueuedMessage();
            return;
        }

        if (isDebug()) Logger2.e(logTag, ":sendQueuedMessage() message hash = " + ((Message2) head.second).hashCode());
        ((ShotSink) masterSocket).deliver((Message2) head.second);
    }

    @Override
    public String describe(ConnectionListener request) {
        return describeState((NotificationListener) request);
    }

    @Override
    public void onClose(ConnectionListener request) {
        // Closing a listener runs unsubscribeAll for it, so its notification ids are resent before
        // the superclass close.
        unsubscribeAll((NotificationListener) request);
    }
}
