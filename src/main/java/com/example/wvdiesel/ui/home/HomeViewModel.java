/*
 * Keeps one fixed home fragment text, set once on creation.
 */
package com.example.wvdiesel.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    /**
     * Returned as LiveData so callers read it but cannot set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
