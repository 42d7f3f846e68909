package com.ralvimex.messenger.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Reads raw SMS PDUs, keeps only the digits of each body, and forwards them only while a listener
 * is bound.
 */
public class IncomingSms extends BroadcastReceiver {
    private static SmsListener mListener;
    Boolean listening=false;
    String digits, sender;
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        // One broadcast can carry several PDUs, and each is handled separately. Example: "Code
        // 12-34" is passed on as "1234".
        for(int i=0;i<pdus.length;i++){

            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String senderNum = smsMessage.getDisplayOriginatingAddress();

                    Log.e("sender", senderNum);
                    String message = smsMessage.getMessageBody();

                    //Pass on the text to our listener.
                digits = message.replaceAll("[^0-9]", "");
                if(mListener != null)
                   mListener.messageReceived(digits);
        }
        }
    }
