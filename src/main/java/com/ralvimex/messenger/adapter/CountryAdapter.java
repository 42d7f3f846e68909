/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.ralvimex.messenger.adapter;

public class CountryAdapter {}
