/*
 * Keeps one fixed informe fragment text, set once on creation.
 */
package com.example.wvdiesel.ui.informe;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class InformeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public InformeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is informe fragment");
    }

    /**
     * Returned as LiveData so callers can read it but cannot set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
