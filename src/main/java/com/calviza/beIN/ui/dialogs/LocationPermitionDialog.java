package com.calviza.beIN.ui.dialogs;

/**
 * Explains why the app asks for the location before the system's own request: allow goes on to
 * that request, deny (or closing the dialog with back or a tap outside) cancels.
 */
public class LocationPermitionDialog extends ConfirmationDialog {

    public interface OnBtnClickListener extends ConfirmationDialog.OnBtnClickListener {
    }

    public static LocationPermitionDialog newInstance(String title, String message, String allowText, String denyText,
                                                      OnBtnClickListener onBtnClickListener) {
        LocationPermitionDialog dialog = new LocationPermitionDialog();
        dialog.setUp(title, message, allowText, denyText, onBtnClickListener);
        return dialog;
    }
}
