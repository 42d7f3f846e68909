package com.ralvimex.messenger.chatmodule.utils;

/**
 * Callback for the repositories' background reads. processFinish is called on the worker thread
 * with the result: a List of rows, a single row or null.
 */
public interface AsyncResponse {
    void processFinish(Object output);
}
