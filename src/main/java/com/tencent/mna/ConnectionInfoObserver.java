package com.tencent.mna;

import com.tencent.mna.base.utils.CellNetworkUtils;

public interface ConnectionInfoObserver {
    void OnConnectionInfoNotify(CellNetworkUtils.MobileInfo info);
}
