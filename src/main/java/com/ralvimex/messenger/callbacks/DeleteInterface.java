/*
 * Callback reporting the outcome of block and report actions as boolean flags.
 */
package com.ralvimex.messenger.callbacks;

public interface DeleteInterface {
    void onBlockSuccess(boolean isBlock);
    void onReportSuccess(boolean isReport);
}
