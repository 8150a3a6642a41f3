/*
 * Checked exception raised when a serialized option string cannot be parsed back.
 */
package com.torvevia.publishing.pdfcollation;

public class SerializationException extends Exception {

    static final long serialVersionUID = -7386274128425147376L;

    public SerializationException(String msg) {
        super(msg);
    }
}
