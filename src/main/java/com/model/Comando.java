/*
 * Fixed set of twelve serializable command constants that carry no data or behaviour of their own.
 */
package com.model;

import java.io.Serializable;

public enum Comando implements Serializable {
    MOD_MAPPA,
    MOD_COMPASS,
    CHANGE_CH,
    AL_FERMA_SI,
    AL_FERMA_NO,
    AL_ABBAIO,
    AL_CONTA_ABBAI,
    MOD_ELITE,
    VER_FALCO,
    VER_PLUS,
    VER_ELITE,
    VER_NORMALE
}
