/*
 * Wraps one unchanging placeholder string in LiveData, assigned at construction and returned
 * read-only by getText; no method updates it afterwards.
 */
package com.example.wvdiesel.ui.entrega;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EntregaViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public EntregaViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Entrega fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
