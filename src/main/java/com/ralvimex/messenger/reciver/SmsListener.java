/*
 * Callback contract for SMS text, sender number and receive errors.
 */
package com.ralvimex.messenger.reciver;

public interface SmsListener {
    public void messageReceived(String message);
    public void senderReceived(String senderNum);
    public void errorwhilereceiving(String message);
}
