/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvimex.messenger.chatmodule.model;

public class ChatHistroyModel {
}
