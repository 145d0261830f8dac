package com.bralatia.junio.models;

import java.io.Serializable;

/**
 * One entry of the "listas" node of the database: a named list whose url holds a W3U list.
 */
public class ListaMoreContent implements Serializable {

    public String nombre;
    public String titulo;
    public String url;
    public String url_image;
    public boolean esLista;
    public Object contenido;

    public ListaMoreContent(String nombre, String titulo, String url, String url_image, boolean esLista, Object contenido) {
        this.nombre = nombre;
        this.titulo = titulo;
        this.url = url;
        this.url_image = url_image;
        this.esLista = esLista;
        this.contenido = contenido;
    }
}
