/*
 * Base for device links that holds the device key and gives every optional member a default that
 * throws UnsupportedOperationException naming the concrete subclass. A subclass overrides only
 * what it supports and must implement close.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import io.reactivex.Observable;

/**
 * A message link to one device (GATT sockets and the file transfer built on them). Each kind of link
 * offers the members that it overrides; the others throw UnsupportedOperationException.
 */
public abstract class BluetoothChannel {

    /**
     * Fixed at construction with no null check; getKey returns exactly what was passed.
     */
    private final BluetoothDevice key;

    protected BluetoothChannel(BluetoothDevice key) {
        this.key = key;
    }

    public BluetoothDevice getKey() {
        return key;
    }

    public abstract void close();

    /**
     * The message names the concrete class and member. A subclass named Foo that does not override
     * read gets "Foo does not offer read", and both read overloads and both observe overloads
     * report the same name.
     */
    private UnsupportedOperationException unsupported(String member) {
        return new UnsupportedOperationException(getClass().getSimpleName() + " does not offer " + member);
    }

    public boolean isConnected() {
        throw unsupported("isConnected");
    }

    public boolean isActive() {
        throw unsupported("isActive");
    }

    public boolean isOpen() {
        throw unsupported("isOpen");
    }

    public void send(Message2 message) {
        throw unsupported("send");
    }

    public void deliver(Message2 message) {
        throw unsupported("deliver");
    }

    public void write(Message2 message) {
        throw unsupported("write");
    }

    public void handle(Message2 message) {
        throw unsupported("handle");
    }

    /**
     * Raw Observable: the element type is left to each subclass, so callers cast to what they
     * expect.
     */
    public Observable connect(long timeoutMillis) {
        throw unsupported("connect");
    }

    public Observable observeStateChange() {
        throw unsupported("observeStateChange");
    }

    public Observable getOutput() {
        throw unsupported("getOutput");
    }

    public Observable stream() {
        throw unsupported("stream");
    }

    public Observable receive(long timeoutMillis) {
        throw unsupported("receive");
    }

    public Observable read(long timeoutMillis) {
        throw unsupported("read");
    }

    public Observable read() {
        throw unsupported("read");
    }

    public Observable readWithTimeout(long timeoutMillis) {
        throw unsupported("readWithTimeout");
    }

    public Observable observe() {
        throw unsupported("observe");
    }

    public Observable observe(long delayMillis) {
        throw unsupported("observe");
    }
}
