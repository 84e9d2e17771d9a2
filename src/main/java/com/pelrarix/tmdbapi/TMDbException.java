/*
 * Checked exception that can carry the response object for a failed call alongside its message.
 * The no-argument constructor leaves both the message and the response null.
 */
package com.pelrarix.tmdbapi;

public class TMDbException extends Exception {
    private String detailMessage;
    private TMDbResponse tmDbResponse;

    public TMDbException() {
    }

    public TMDbException(String detailMessage) {
        super(detailMessage);
        this.detailMessage = detailMessage;
    }

    public TMDbException(String detailMessage, TMDbResponse tmDbResponse) {
        super(detailMessage);
        this.detailMessage = detailMessage;
        this.tmDbResponse = tmDbResponse;
    }

    public TMDbResponse getTMDbResponse() {
        return tmDbResponse;
    }

}
