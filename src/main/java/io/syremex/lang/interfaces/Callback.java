/*
 * Single-method interface, usable as a lambda, that receives one value.
 */
package io.syremex.lang.interfaces;

@FunctionalInterface
public interface Callback<T> {
	void run(T value);
}
