/*
 * Jackson maps a status body onto this class, skipping unknown fields and leaving null fields out
 * when it is written back; only the message can be read from outside.
 */
package com.pelrarix.tmdbapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status body the server sends for errors and for rating, favourite and watchlist changes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TMDbResponse {
    @JsonProperty("status_code")
    private int statusCode;

    @JsonProperty("status_message")
    private String statusMessage;

    /**
     * Boxed, so a body without "success" leaves it null instead of false.
     */
    @JsonProperty("success")
    private Boolean success;

    public TMDbResponse() {
    }

    /**
     * Builds a response in code, without parsing JSON.
     */
    public TMDbResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @JsonProperty("status_message")
    public String getStatusMessage() {
        return statusMessage;
    }
}
