/*
 * A class holding only getToken, unlike Firebase's interface, which also has getId.
 */
package com.google.firebase.iid;

/** Stand-in for Firebase's instance-id result. */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
