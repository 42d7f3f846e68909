/*
 * Callback contract through which SmsReceiver hands over a code, a sender number or an error.
 */
package com.ralvimex.messenger.smsreceiver;

public interface SmsListener
{
    public void messageReceived(String messageText);

    void senderReceived(String senderNumber);

    void errorwhilereceiving(String error);
}
