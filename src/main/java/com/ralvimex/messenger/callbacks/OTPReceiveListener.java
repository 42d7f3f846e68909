/*
 * Callback delivering a received OTP string, a timeout, or an error message.
 */
package com.ralvimex.messenger.callbacks;

public interface OTPReceiveListener {
    void onOTPReceived(String otp);
    void onOTPTimeOut();
    void onOTPReceivedError(String error);
}
