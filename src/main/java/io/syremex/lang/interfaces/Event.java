package io.syremex.lang.interfaces;

/**
 * What UI callbacks pass; io.syremex.events.Event implements it.
 */
public interface Event {
}
