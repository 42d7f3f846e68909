/*
 * Parses a JSON reply into a list of BioDetails, one per element of the "data" array, each
 * carrying only that element's "value" string. responseParseMethod builds the JSONObject from the
 * reply's toString and passes the array to getBioDetailsArrayListMethod. It then stores the
 * returned list for getBioDetailsArrayList.
 */
package com.ralvimex.messenger.model.bio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BioModel {

    public ArrayList<BioDetails> bioDetailsArrayList;

    public ArrayList<BioDetails> getBioDetailsArrayList() {
        return bioDetailsArrayList;
    }

    public void setBioDetailsArrayList(ArrayList<BioDetails> bioDetailsArrayList) {
        this.bioDetailsArrayList = bioDetailsArrayList;
    }

    public void responseParseMethod(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());


            // Without a "data" key, or when parsing throws, the stored list is left as it was.
            if (jsonObject.has("data")) {
                JSONArray jsonArray_data = jsonObject.optJSONArray("data");
                setBioDetailsArrayList(getBioDetailsArrayListMethod(jsonArray_data));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<BioDetails> getBioDetailsArrayListMethod(JSONArray jsonArray_data) {

        ArrayList<BioDetails> arrayList = new ArrayList<>();
        // A "data" value that is not an array arrives as null and yields an empty list; an array
        // of three objects yields three entries in the same order.
        for (int i = 0; jsonArray_data != null && i < jsonArray_data.length(); i++) {
            BioDetails bioDetails = new BioDetails();
            JSONObject jsonObject = jsonArray_data.optJSONObject(i);

            if (jsonObject.has("value")) {
                bioDetails.setValue(jsonObject.optString("value"));
            }

            arrayList.add(bioDetails);
        }
        return arrayList;
    }


}
