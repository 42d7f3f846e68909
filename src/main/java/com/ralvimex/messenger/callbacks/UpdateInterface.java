/*
 * Callback contract for app bar management, network updates by position, and refresh.
 */
package com.ralvimex.messenger.callbacks;

public interface UpdateInterface {
    public void manageAppBar(int position);
    public void networkUpdate(int position);
    public void refreshAppBar();
}
