/*
 * Callback telling an implementer whether the user agreed to or denied guidelines.
 */
package com.ralvimex.messenger.callbacks;

public interface GuidelineCallBack {
    void onAgree();
    void onDenied();
}
