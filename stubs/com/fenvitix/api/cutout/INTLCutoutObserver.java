package com.fenvitix.api.cutout;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): an observer the game hands to the core. */
public interface INTLCutoutObserver {
}
