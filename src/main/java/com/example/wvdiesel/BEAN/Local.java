package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for one local (branch) the user may work in: its id and its name (local).
 */
public class Local {
    int id;
    String local;

    public void setId(int id) {
        this.id = id;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
