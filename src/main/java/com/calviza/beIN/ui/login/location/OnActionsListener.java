/*
 * Receives each location result with its target screen, plus a signal to re-enable buttons.
 */
package com.calviza.beIN.ui.login.location;

import android.location.Location;

public interface OnActionsListener {
    void goToScreen(GoToScreen goToScreen, Location location);

    void enableBtns();
}
