/*
 * Holds a fixed dashboard placeholder text in a MutableLiveData, set once in the constructor and
 * exposed read-only through getText.
 */
package com.ralvimex.messenger.ui.chatgroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
