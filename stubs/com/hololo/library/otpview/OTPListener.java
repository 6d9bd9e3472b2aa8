package com.hololo.library.otpview;

/**
 * Stand-in for the OTPView library's listener: called with the code once every box of an OTPView
 * holds a character.
 */
public interface OTPListener {
    void otpFinished(String otp);
}
