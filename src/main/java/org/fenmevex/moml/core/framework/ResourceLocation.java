package org.fenmevex.moml.core.framework;

/**
 * Kinds of resource path, told apart by MOMLMisc.matchesScheme: BASEURL is a path starting with
 * "/", HTTP/HTTPS/EMBED/STORAGE are the "http:", "https:", "embed:" and "storage:" schemes, and
 * NONE is a path with none of them. The values between NONE and END are the real schemes.
 */
public enum ResourceLocation {
	NONE,
	BASEURL,
	HTTP,
	HTTPS,
	EMBED,
	STORAGE,
	END
}
