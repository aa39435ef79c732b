/*
 * An unchecked exception that pairs a numeric status, kept in a public field, with its message.
 */
package com.drasavel.lib_http.exception;

public class ServerException extends RuntimeException {

    public int status;

    public ServerException(int status, String msg) {
        super(msg);
        this.status = status;

    }

}
