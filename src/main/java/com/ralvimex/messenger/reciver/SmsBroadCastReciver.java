/*
 * Listens for SMS Retriever broadcasts and turns each status into a call on the registered
 * OTPReceiveListener. The listener is set from outside through setOTPListener and may be absent.
 * Every branch checks it for null, so a broadcast with no listener has no effect. On success, the
 * message is reduced to its digits before being passed on.
 */
package com.ralvimex.messenger.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ralvimex.messenger.callbacks.OTPReceiveListener;

public class SmsBroadCastReciver extends BroadcastReceiver {
    private static final String TAG = "SmsBroadcastReceiver";

    /**
     * Held per receiver instance; a new instance has no listener until setOTPListener is called.
     */
    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes without a case here, such as an interrupted or cancelled wait, fall
            // through silently.
            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Extract one-time code from the message and send it back to the listener
                    if (otpListener != null) {
                        // The listener receives only the digits, not the full SMS text.
                        otpListener.onOTPReceived(parseOneTimeCode(message));
                    }
                    break;
                case CommonStatusCodes.ERROR:
                    // A general error occurred
                    if (otpListener != null) {
                        // Each error branch passes a fixed text, so listeners can tell error
                        // causes apart by string.
                        otpListener.onOTPReceivedError("SOME THING WENT WRONG");
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for the SMS timed out
                    if (otpListener != null) {
                        // A timeout has its own callback rather than going through the error
                        // callback.
                        otpListener.onOTPTimeOut();
                    }
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    // The API is not connected
                    if (otpListener != null) {
                        otpListener.onOTPReceivedError("API NOT CONNECTED");
                    }
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    // A network error occurred
                    if (otpListener != null) {
                        otpListener.onOTPReceivedError("NETWORK ERROR");
                    }
                    break;
            }
        }
    }


    /**
     * Every digit in the message is concatenated, wherever it sits. For example, "Code 48-21,
     * valid 5 min" gives "48215", so numbers elsewhere in the text join the code.
     */
    private String parseOneTimeCode(String message) {
        return message.replaceAll("[^0-9]", "");
    }
}
