package io.syremex.log;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;

/**
 * Writes to System.out and System.err. Traced and error-logged exceptions are also emitted, in
 * the logging thread, on the LOGGING_CHANNEL under EXCEPTION_EVENT_ID: the event data is the
 * exception and error() the message logged with it (null when none).
 */
public final class Logger {

	public static final String LOGGING_CHANNEL = "syremex:logging";
	public static final String EXCEPTION_EVENT_ID = "exception";

	private Logger() {
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void error(String message) {
		System.err.println(message);
	}

	/**
	 * Prints the exception line only, without the stack trace.
	 */
	public static void error(Exception e) {
		System.err.println(e);
		publish(e, null);
	}

	public static void trace(Exception e) {
		trace(null, e);
	}

	public static void trace(String message, Exception e) {
		if (message != null)
			System.err.println(message);
		e.printStackTrace();
		publish(e, message);
	}

	/**
	 * The tag ("area:topic") prefixes the message.
	 */
	public static void trace(String tag, String message, Exception e) {
		trace(tag + ": " + message, e);
	}

	private static void publish(Exception e, String message) {
		BlockingChannel.open(LOGGING_CHANNEL).emit(EXCEPTION_EVENT_ID, new Event(e, message));
	}
}
