package com.bralatia.junio.callbacks;

/**
 * The answer of a category's detail; ActivityNodoCategoriaDetail only declares a call of it.
 */
public class CallbackDetailCategory {
}
