package com.melvatia.sdk;

/**
 * A message channel to a named local socket. Incoming messages are delivered through the
 * registered Listener.
 */
public interface SpeedChannel {

    public interface Listener {
        public void onMessage(String message);
    }

    public boolean register(Listener listener);

    String getSocketName();

    String getLogTag();

    boolean send(String message);

    boolean close();
}
