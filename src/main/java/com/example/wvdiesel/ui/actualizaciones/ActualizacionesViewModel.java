/*
 * Keeps one fixed placeholder string in LiveData. The constructor sets it once, getText hands it
 * out read-only, and nothing in this class changes it later.
 */
package com.example.wvdiesel.ui.actualizaciones;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ActualizacionesViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ActualizacionesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Actualizaciones fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
