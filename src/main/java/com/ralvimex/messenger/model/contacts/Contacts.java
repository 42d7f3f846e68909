/*
 * Stores one contact's name and number; getName/setName and getPhone/setPhone read and write the
 * contact_name and contact_number fields.
 */
package com.ralvimex.messenger.model.contacts;

public class Contacts {

    String contact_name;
    String contact_number;

    public String getName() {
        return contact_name;
    }

    public void setName(String name) {
        this.contact_name = name;
    }

    public String getPhone() {
        return contact_number;
    }

    public void setPhone(String phone) {
        this.contact_number = phone;
    }

}
