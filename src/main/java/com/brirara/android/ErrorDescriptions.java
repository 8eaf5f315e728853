/*
 * Two constants with no fields or methods: MESSAGE_NOT_RECOGNIZED and GENERIC_ERROR.
 */
package com.brirara.android;

enum ErrorDescriptions {
    MESSAGE_NOT_RECOGNIZED,
    GENERIC_ERROR
}
