/*
 * Picks which identifier a password-change code request is sent with.
 */
package com.calviza.beIN.ui.forgot;

public enum ChangPassType {
    Username, SmartCard
}
