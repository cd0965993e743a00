/*
 * Enumerates the four input modes a password view can use.
 */
package com.valritia.views;

public enum PasswordType {
    NUMBER,
    TEXT,
    TEXTVISIBLE,
    TEXTWEB
}
