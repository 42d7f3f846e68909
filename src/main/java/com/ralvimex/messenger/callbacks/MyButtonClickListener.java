/*
 * Callback for report and delete clicks, each identified by the item's position.
 */
package com.ralvimex.messenger.callbacks;

public interface MyButtonClickListener {
    public abstract void onReportClick(int position);
    public abstract void onDeleteClick(int position);
}
