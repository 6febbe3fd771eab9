/*
 * The three media kinds: image, audio and video.
 */
package org.fenmevex.moml.core.framework;

public enum MediaType
{
	image,
	audio,
	video
}
