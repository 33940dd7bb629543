package com.melvatia.sdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Connects to an abstract-namespace local socket named by getId. It sends raw UTF-8 text and
 * passes received chunks to one listener.
 */
public abstract class LocalSocketTransport implements SpeedChannel {

    private volatile boolean connected = false;

    private volatile boolean closed = false;

    private SpeedChannel.Listener listener;

    private LocalSocket socket;

    private InputStream inputStream;

    private OutputStream outputStream;

    @Override
    public boolean bind(String extra) {
        // Sending before register has connected returns false.
        if (!connected) {
            return false;
        }
        try {
            if (outputStream != null) {
                // No length prefix or delimiter is written, so the receiver must find the message
                // boundaries.
                byte[] data = extra.getBytes("UTF-8");
                int dataLen = data.length;
                outputStream.write(data, 0, dataLen);
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            Logger.e(this.getAddress() + "LocalSocket send failed");
            return false;
        }
    }

    @Override
    public boolean register(SpeedChannel.Listener listener) {
        // Repeat calls while connected keep the first listener.
        if (connected) {
            return true;
        }
        try {
            socket = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(this.getId(), LocalSocketAddress.Namespace.ABSTRACT);
            socket.connect(address);
            this.listener = listener;
            connected = true;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        closed = false;
                        while (!closed && inputStream != null) {
                            byte[] buf = new byte[1024];
                            // Each read chunk of up to 1024 bytes becomes one message. At end of
                            // stream len is -1, so copyOfRange throws and the catch ends the loop.
                            int len = inputStream.read(buf);
                            String response = new String(Arrays.copyOfRange(buf, 0, len), "UTF-8");
                            if (LocalSocketTransport.this.listener != null && !response.isEmpty()) {
                                LocalSocketTransport.this.listener.onMessage(response);
                            }
                        }
                    } catch (Throwable t) {
                        Logger.e(getAddress() + " LocalSocket recv failed, error:" + t);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Logger.v(this.getAddress() + "LocalSocket connect failed, withName:" + this.getId() + ", exception:" + e);
            Logger.e(this.getAddress() + "LocalSocket connect failed, withName:" + this.getId());
            return false;
        }
    }

    @Override
    public boolean close() {
        try {
            // The flags change first so the reader loop stops after its current read.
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
