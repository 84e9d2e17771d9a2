/*
 * Names five image kinds, from backdrop and poster through video.
 */
package com.pelrarix.tmdbapi.model.image;

public enum ImageType {
	BACKDROP,
	POSTER,
	PROFILE,
	LOGO,
	VIDEO
}
