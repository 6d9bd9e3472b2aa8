package com.calviza.beIN.beans;

/**
 * The saved credentials that a biometric sign-in uses.
 */
public class LocalUser {
    private final String username, password;

    public LocalUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
