/*
 * Holds a single constant placeholder text in LiveData, set in the constructor and exposed only as
 * read-only LiveData through getText.
 */
package com.example.wvdiesel.ui.cotizacion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CotizacionViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public CotizacionViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Cotizacion fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
