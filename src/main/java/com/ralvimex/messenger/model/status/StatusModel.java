/*
 * Turns a response's "data" array into StatusDetails entries holding each element's "id" and
 * "value" strings. Callers must call responseParseMethod before getStatusDetailsArrayList. A
 * missing "data" key, or a parse error that is only printed, leaves the previous list in place.
 */
package com.ralvimex.messenger.model.status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusModel {

    public ArrayList<StatusDetails> getStatusDetailsArrayList() {
        return statusDetailsArrayList;
    }

    public void setStatusDetailsArrayList(ArrayList<StatusDetails> statusDetailsArrayList) {
        this.statusDetailsArrayList = statusDetailsArrayList;
    }

    public ArrayList<StatusDetails> statusDetailsArrayList;

    public void responseParseMethod(Object result) {
        try {

            JSONObject mainObject = new JSONObject(result.toString());
            if(mainObject.has("data")){
                // optJSONArray gives null when "data" is not an array. The loop guard then turns
                // that into an empty list.
                setStatusDetailsArrayList(getAreaDetailsArrayListMethod(mainObject.optJSONArray("data")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private ArrayList<StatusDetails> getAreaDetailsArrayListMethod(JSONArray jsonArray) {
        ArrayList<StatusDetails> statusDetailsArrayList= new ArrayList<>();
        // The null check is part of the loop condition, so a null array runs zero times and
        // returns an empty list.
        for (int i = 0; jsonArray != null && i <jsonArray.length() ; i++) {
            StatusDetails statusDetails=new StatusDetails();
            JSONObject obj=jsonArray.optJSONObject(i);

            // An absent key leaves that field at its default.
            if(obj.has("id")){
                statusDetails.setId(obj.optString("id"));
            }
            if(obj.has("value")){
                statusDetails.setValue(obj.optString("value"));
            }
            statusDetailsArrayList.add(statusDetails);
        }
        return statusDetailsArrayList;
    }
}
