/*
 * Callback contract for a received one-time code or a wait timeout.
 */
package com.ralvimex.messenger.reciver;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);
    void onOtpTimeout();
}
