/*
 * Four plain constants with no fields or methods.
 */
package com.model;

public enum  Visualizzazione{
    DUE,
    TRE,
    QUATTRO,
    SEI
}
