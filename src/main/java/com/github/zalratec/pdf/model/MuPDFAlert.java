/*
 * Alert type that only nests the ButtonPressed enum.
 */
package com.github.zalratec.pdf.model;

/**
 * An alert raised by a document, with the buttons the user may press.
 */
public class MuPDFAlert {
    public enum ButtonPressed {
    }
}
