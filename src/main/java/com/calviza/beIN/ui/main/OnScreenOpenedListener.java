package com.calviza.beIN.ui.main;

import androidx.fragment.app.Fragment;

/**
 * Told by a main-screen tab each time it is shown (onResume), so the host can mark that tab as
 * the current one, also when the user comes back to it.
 */
public interface OnScreenOpenedListener {
    void onScreenOpened(Fragment fragment);
}
