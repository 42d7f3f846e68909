/*
 * Parses a JSON reply into BlockDetails entries, one for each object in its "data" array, copying
 * userid, username, firstname, photo and block when present. responseParseMethod creates the
 * JSONObject, and the private builder walks the array in order. The finished list replaces
 * blockDetailsArrayList, where getBlockDetailsArrayList reads it.
 */
package com.ralvimex.messenger.model.block;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockModel {
    public ArrayList<BlockDetails> blockDetailsArrayList;


    public ArrayList<BlockDetails> getBlockDetailsArrayList() {
        return blockDetailsArrayList;
    }


    public void setBlockDetailsArrayList(ArrayList<BlockDetails> blockDetailsArrayList) {
        this.blockDetailsArrayList = blockDetailsArrayList;
    }

    /**
     * On a JSONException the stack trace is printed and the previous list stays, as it does when
     * the reply has no "data" key.
     */
    public void responseParseMethod(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("data")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                setBlockDetailsArrayList(getAreaDetailsArrayListMethod(dataArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<BlockDetails> getAreaDetailsArrayListMethod(JSONArray dataArray) {

        ArrayList<BlockDetails> arrayList = new ArrayList<>();
        // The loop runs zero times when optJSONArray returned null because "data" was not an
        // array, giving an empty but non-null list.
        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
            BlockDetails blockDetails = new BlockDetails();
            JSONObject jsonObject = dataArray.optJSONObject(i);

            if (jsonObject.has("userid")) {
                blockDetails.setUserid(jsonObject.optString("userid"));
            }
            if (jsonObject.has("username")) {
                blockDetails.setUsername(jsonObject.optString("username"));
            }
            if (jsonObject.has("firstname")) {
                blockDetails.setFirstname(jsonObject.optString("firstname"));
            }

            if (jsonObject.has("photo")) {
                blockDetails.setPhoto(jsonObject.optString("photo"));
            }


            // Each field is read with optString, so block is stored as text even if the reply
            // holds a number or boolean; for example, true becomes "true".
            if (jsonObject.has("block")) {
                blockDetails.setBlock(jsonObject.optString("block"));
            }

            arrayList.add(blockDetails);
        }
        return arrayList;
    }

}
