package com.ralrolin.cecilia.lib.util.destination;

/**
 * A record published to a {@link Destination}; a {@link Layout} turns it into text.
 */
public interface Record {
}
