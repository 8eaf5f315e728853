package com.brirara.android;

/**
 * Status of a 3DS transaction.
 */
public enum TransStatus {
    /**
     * Each constant's name() is its one-letter status code.
     */
    Y,
    N,
    D,
    I,
    A,
    U,
    R,
    C
}
