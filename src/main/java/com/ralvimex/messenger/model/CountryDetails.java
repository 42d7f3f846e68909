/*
 * Plain holder for one country entry: three strings, each reached only through its own getter and
 * setter, null until set.
 */
package com.ralvimex.messenger.model;

/**
 * One entry of the country_list response; the fields are named after its keys.
 */
public class CountryDetails {
    /**
     * Kept as text as parsed; nothing here checks format or emptiness.
     */
    private String country_code, country_name, short_code;

    public CountryDetails() {
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getShort_code() {
        return short_code;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }
}
