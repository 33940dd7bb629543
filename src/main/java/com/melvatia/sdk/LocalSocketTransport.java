/*
 * Implements SpeedChannel over an Android LocalSocket. register connects and starts a background
 * reader task on TaskExecutor that delivers received text to the listener. send writes UTF-8 bytes
 * while connected, and close shuts the socket down. The volatile connected and closed flags are
 * shared between callers and the reader task. closed stops the read loop, and the reader calls
 * close itself when it ends without an earlier close.
 */
package com.melvatia.sdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Connects to an abstract-namespace local socket named by getSocketName. It sends raw UTF-8 text and
 * passes received chunks to one listener.
 */
public abstract class LocalSocketTransport implements SpeedChannel {

    /**
     * True from a successful connect until close. send refuses to write while it is false, and
     * register connects only while it is false.
     */
    private volatile boolean connected = false;

    /**
     * Set by close to stop the reader loop. The reader task resets it to false when it starts.
     */
    private volatile boolean closed = false;

    private SpeedChannel.Listener listener;

    private LocalSocket socket;

    private InputStream inputStream;

    private OutputStream outputStream;

    @Override
    public boolean send(String message) {
        // Returns true without writing anything when no output stream is set.
        if (!connected) {
            return false;
        }
        try {
            if (outputStream != null) {
                byte[] data = message.getBytes("UTF-8");
                int dataLen = data.length;
                outputStream.write(data, 0, dataLen);
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            Logger.e(this.getLogTag() + "LocalSocket send failed");
            return false;
        }
    }

    @Override
    public boolean register(SpeedChannel.Listener listener) {
        // While connected, a repeated register returns true and keeps the earlier listener.
        if (connected) {
            return true;
        }
        try {
            socket = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(this.getSocketName(), LocalSocketAddress.Namespace.ABSTRACT);
            socket.connect(address);
            this.listener = listener;
            // Set before the streams are fetched. If fetching them throws, the catch closes the
            // socket but leaves this flag true.
            connected = true;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        closed = false;
                        // The reader keeps a character split between two reads whole.
                        Reader reader = new InputStreamReader(inputStream, "UTF-8");
                        while (!closed && inputStream != null) {
                            char[] buf = new char[1024];
                            // Each read chunk of up to 1024 chars becomes one message. At end of
                            // stream len is -1, so new String throws and the catch ends the loop.
                            int len = reader.read(buf);
                            String response = new String(buf, 0, len);
                            if (LocalSocketTransport.this.listener != null && !response.isEmpty()) {
                                LocalSocketTransport.this.listener.onMessage(response);
                            }
                        }
                    } catch (Throwable t) {
                        Logger.e(getLogTag() + " LocalSocket recv failed, error:" + t);
                    }
                    // The peer closed the connection or the read failed: register connects again.
                    if (!closed) {
                        close();
                    }
                }
            });
            return true;
        } catch (Exception e) {
            try {
                // Releases a half-opened socket after a failed connect or stream setup.
                socket.close();
            } catch (Exception ignored) {
            }
            Logger.d(this.getLogTag() + "LocalSocket connect failed, withName:" + this.getSocketName() + ", exception:" + e);
            Logger.e(this.getLogTag() + "LocalSocket connect failed, withName:" + this.getSocketName());
            return false;
        }
    }

    @Override
    public boolean close() {
        try {
            closed = true;
            connected = false;
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                socket = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
