/*
 * Turns a JSON reply whose "data" key holds an array of country objects into a list of
 * CountryDetails. responseParseMethod parses the reply's text and hands the array to the private
 * builder. The builder creates one CountryDetails per element and copies the country_code,
 * country_name and short_code keys it finds. The result replaces the public list, which callers
 * then read through the getter.
 */
package com.ralvimex.messenger.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryModel {
    public ArrayList<CountryDetails> countryDetailsArrayList;

    public ArrayList<CountryDetails> getCountryDetailsArrayList() {
        return countryDetailsArrayList;
    }


    public void setCountryDetailsArrayList(ArrayList<CountryDetails> countryDetailsArrayList) {
        this.countryDetailsArrayList = countryDetailsArrayList;
    }

    /**
     * If the text is not valid JSON, the exception is printed and the list keeps its earlier
     * value, which is null before any successful parse; the same holds when "data" is absent.
     */
    public void responseParseMethod(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("data")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                setCountryDetailsArrayList(getAreaDetailsArrayListMethod(dataArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<CountryDetails> getAreaDetailsArrayListMethod(JSONArray dataArray) {

        ArrayList<CountryDetails> arrayList = new ArrayList<>();
        // The null check yields an empty list when "data" exists but is not an array, since
        // optJSONArray returns null then.
        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
            CountryDetails CountryDetails = new CountryDetails();
            JSONObject jsonObject = dataArray.optJSONObject(i);

            // A missing key just skips its setter; optString turns non-string values into text, so
            // a number 44 becomes "44".
            if (jsonObject.has("country_code")) {
                CountryDetails.setCountry_code(jsonObject.optString("country_code"));
            }
            if (jsonObject.has("country_name")) {
                CountryDetails.setCountry_name(jsonObject.optString("country_name"));
            }
            if (jsonObject.has("short_code")) {
                CountryDetails.setShort_code(jsonObject.optString("short_code"));
            }
            arrayList.add(CountryDetails);
        }
        return arrayList;

    }
}
