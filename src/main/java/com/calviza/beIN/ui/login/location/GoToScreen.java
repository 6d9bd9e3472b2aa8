/*
 * Destinations a location lookup can lead to; GoogleLocations stores the chosen one before
 * fetching a location.
 */
package com.calviza.beIN.ui.login.location;

public enum GoToScreen {
    GoTo_Subscribe,
    GoTo_CreateAccount,
}
