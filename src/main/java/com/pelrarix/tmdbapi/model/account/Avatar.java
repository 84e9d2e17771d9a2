/*
 * Jackson-bound holder for a single nested gravatar object. Unknown JSON keys are ignored, and
 * NON_NULL leaves gravatar out of the serialized output when it is null.
 */
package com.pelrarix.tmdbapi.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"gravatar"
})
public class Avatar {
	
	@JsonProperty("gravatar")
	private Gravatar gravatar;
	
	@JsonProperty("gravatar")
	public Gravatar getGravatar() {
		return gravatar;
	}
	
	@JsonProperty("gravatar")
	public void setGravatar(Gravatar gravatar) {
		this.gravatar = gravatar;
	}
	
}
