/*
 * Holds a parsed W3U list as public fields: an array of groups, each with an array of stations.
 * Every level is Serializable, so a list or any part of it can be handed on as a whole.
 */
package com.bralatia.junio.models;

import java.io.Serializable;

/**
 * A W3U list: {"name", "groups": [{"name", "image", "stations": [{"name", "image", "url", "embed", ...}]}]}.
 */
public class NodoLista implements Serializable {

    public String name;
    public NodoCategoria[] groups;

    public static class NodoCategoria implements Serializable {
        public String name;
        public String image;
        public NodoHoja[] stations;
    }

    public static class NodoHoja implements Serializable {
        public String name;
        public String image;
        public String url;
        public String categoryName;
        public String embed;
        public String playerType;
        public String playInNatPlayer;
        public String webviewType;
    }
}
