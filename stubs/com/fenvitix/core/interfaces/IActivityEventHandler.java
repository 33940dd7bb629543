package com.fenvitix.core.interfaces;

import android.content.Intent;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): a plug-in's handler of the game activity's events. */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
