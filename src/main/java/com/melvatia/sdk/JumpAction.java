package com.melvatia.sdk;

import com.tencent.mna.base.report.NormalReporter;

/** A lag-spike ("jump") check: classifies one spike from the delays the jump engine measured. */
public abstract class JumpAction {
    protected int jumpId;

    public abstract JumpValuesInfo check(ProbeContext probeContext, NormalReporter reporter, ProbeContext.ProbeTarget target,
                                         int directDelay, int forwardDelay, int routerDelay, int lastDelay, int edgeDelay);
}
