/*
 * Declares an empty Users type with no fields or methods.
 */
package com.ralvimex.messenger.model;

public class Users {
}
