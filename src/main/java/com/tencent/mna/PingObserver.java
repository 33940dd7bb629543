package com.tencent.mna;

public interface PingObserver {
    void OnPingNotify(String tag, int resultCode, String ip, String pingDetail);
}
