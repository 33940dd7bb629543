package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app object (its real SDK reaches Google's servers at start). */
public class FirebaseApp {
    private static FirebaseApp instance;

    /**
     * Never null here; Firebase gives null when its resource options are missing.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
