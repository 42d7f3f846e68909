/*
 * Handles an incoming SMS broadcast. Each PDU in the intent's "pdus" extra is decoded into a
 * message, and its sender is logged. The listener registered through bindListener is then called:
 * with the body's digits when the display sender ends with "GZCHAT", with an error otherwise, and
 * in both cases with the raw originating address. With no listener bound, messages are still
 * decoded and logged, but nothing is delivered.
 */
package com.ralvimex.messenger.smsreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener is shared by every receiver instance the system creates, and a later
     * bindListener call replaces the earlier one.
     */
    private static SmsListener mListener;
    String unusedText;
    Boolean isGzChatSender;
    String digits;

    public SmsReceiver() {


    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Object[] pdusObj = (Object[]) bundle.get("pdus");
        for (int i = 0; i < pdusObj.length; i++) {
            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
            String phoneNumber = currentMessage.getDisplayOriginatingAddress();
            // Case-sensitive suffix test on the display address: "XX-GZCHAT" matches, "xx-gzchat"
            // does not.
            isGzChatSender=phoneNumber.endsWith("GZCHAT");
                String message = currentMessage.getMessageBody();
                String sender = currentMessage.getOriginatingAddress();
                Log.e("sender>>>>",sender);

                // keep only the digits of the body (the confirmation code)
                digits = message.replaceAll("[^0-9]", "");

                // For a body like "Your code is 4821" the listener gets "4821". A sender that does
                // not match gets only the error callback and never the digits.
                if (isGzChatSender){
                    if (mListener != null) {
                        mListener.messageReceived(digits);
                    }
                }else if (mListener!=null) {
                    mListener.errorwhilereceiving("error!!");
                }
                if (mListener != null) {
                    mListener.senderReceived(sender);
                }
            }

    }

}
