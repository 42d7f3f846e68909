/*
 * Package-private callback interface with one no-argument method that an implementer runs when an
 * animation ends.
 */
package com.ralvimex.messenger.circular_progress;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
