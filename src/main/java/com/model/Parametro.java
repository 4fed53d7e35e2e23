/*
 * Four constants that name which setting changed; ParametroChangeProcessor passes them to every
 * observer.
 */
package com.model;

public enum Parametro {
    SATELLITI,
    BATTERIA,
    SUONO,
    ONOFF
}
