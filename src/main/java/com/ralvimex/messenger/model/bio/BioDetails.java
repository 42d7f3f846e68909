package com.ralvimex.messenger.model.bio;

/**
 * One bio text. The stored bio list is Gson JSON of these, so the field name is the JSON key
 * ("value"), as in the bundled bio file.
 */
public class BioDetails {
    private String value;

    public BioDetails() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
