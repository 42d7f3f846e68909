/*
 * Turns a search response into a list of SearchDetails. The response is parsed as JSON text, and
 * its "data" array is mapped element by element into new SearchDetails objects. The result
 * replaces the list held in searchDetailsArrayList. Callers must call responseParseMethod before
 * getSearchDetailsArrayList, which otherwise returns null. A response without "data", or one that
 * fails to parse, leaves the previous list in place.
 */
package com.ralvimex.messenger.model.search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel {
    public ArrayList<SearchDetails> getSearchDetailsArrayList() {
        return searchDetailsArrayList;
    }

    public void setSearchDetailsArrayList(ArrayList<SearchDetails> searchDetailsArrayList) {
        this.searchDetailsArrayList = searchDetailsArrayList;
    }

    /**
     * Null until a parse assigns it. It is replaced as a whole on each successful parse and never
     * appended to.
     */
    public ArrayList<SearchDetails> searchDetailsArrayList;

    /**
     * Parses result.toString(). Any JSONException is printed and swallowed, so the old list
     * survives a bad response.
     */
    public void responseParseMethod(Object result) {
        try {

            JSONObject mainObject = new JSONObject(result.toString());
            if (mainObject.has("data")) {
                // A "data" value that reads as the text null becomes an empty list. A missing
                // "data" key leaves the list unchanged instead.
                if (!mainObject.getString("data").equals("null")) {
                    // getJSONArray throws when "data" is not an array, which jumps to the catch
                    // and keeps the old list.
                    if (mainObject.getJSONArray("data") != null)
                        setSearchDetailsArrayList(getSearchDetailMethodArrayList(mainObject.optJSONArray("data")));
                } else {
                    searchDetailsArrayList = new ArrayList<>();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh list with one SearchDetails per array element, in array order.
     */
    private ArrayList<SearchDetails> getSearchDetailMethodArrayList(JSONArray jsonArray) {
        ArrayList<SearchDetails> searchDetailsArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            SearchDetails searchDetails = new SearchDetails();
            JSONObject obj = jsonArray.optJSONObject(i);

            // Only keys present on the object are copied. Absent keys leave the bean's defaults of
            // null or 0.
            if (obj.has("userid")) {
                searchDetails.set_id(obj.optString("userid"));
            }
            if (obj.has("firstname")) {
                searchDetails.setFirstname(obj.optString("firstname"));
            }
            if (obj.has("username")) {
                searchDetails.setUsername(obj.optString("username"));
            }
            if (obj.has("photo")) {
                searchDetails.setPhoto(obj.optString("photo"));
            }

            if (obj.has("name")) {
                searchDetails.setName(obj.optString("name"));
            }
            if (obj.has("online_status")) {
                searchDetails.setOnline_status(obj.optInt("online_status"));
            }

            if (obj.has("about")) {
                searchDetails.setAbout(obj.optString("about"));
            }
            if (obj.has("updated")) {
                // A present but non-numeric value gives 0. A value of 7 is stored as 7000.
                searchDetails.setUpdated(obj.optLong("updated", 0) * 1000);
            }
            if (obj.has("mute")) {
                searchDetails.setMute(obj.optInt("mute", 0));
            }
            if(obj.has("report")){
                searchDetails.setReport(obj.optInt("report"));
            }
            // The JSON key is "block", but the value goes into the blocked field.
            if(obj.has("block")){
                searchDetails.setBlocked(obj.optInt("block"));
            }
            if(obj.has("from_id")){
                searchDetails.setFrom_id(obj.optInt("from_id"));
            }
            if(obj.has("to_id")){
                searchDetails.setTo_id(obj.optInt("to_id"));
            }
            if(obj.has("report1")){
                searchDetails.setReport1(obj.optInt("report1"));
            }
            if(obj.has("block1")){
                searchDetails.setBlocked1(obj.optInt("block1"));
            }
            if(obj.has("from_id1")){
                searchDetails.setFrom_id1(obj.optInt("from_id1"));
            }
            if(obj.has("to_id1")){
                searchDetails.setTo_id1(obj.optInt("to_id1"));
            }
            searchDetailsArrayList.add(searchDetails);
        }
        return searchDetailsArrayList;
    }
}
