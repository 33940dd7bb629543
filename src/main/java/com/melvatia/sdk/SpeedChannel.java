package com.melvatia.sdk;

/**
 * Channel identified by an id and address. Incoming messages are delivered through the registered
 * Listener.
 */
public interface SpeedChannel {

    public interface Listener {
        public void onMessage(String message);
    }

    public boolean register(Listener listener);

    String getId();

    String getAddress();

    boolean bind(String id);

    boolean close();
}
