package com.bralatia.junio.callbacks;

import com.bralatia.junio.models.NodoLista;

public class CallbackDetailCategory {

    public String status = "";
    public NodoLista.NodoCategoria category = null;
}
