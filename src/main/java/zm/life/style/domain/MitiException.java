/*
 * A checked exception that carries a message and optionally a cause; HealthFragment catches it
 * when RemoteCaller.getWaterTime fails and falls back to a default interval.
 */
package zm.life.style.domain;

public class MitiException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final String CONNECT_TIMEOUT_EXCEPTION = "ConnectionTimeout";
	public static final String INTERRUPTED_IO_EXCEPTION = "ConnectionTimeout";
	public static final String TIMEOUT = "Timeout";

	public MitiException(String message) {
		super(message);
	}

	public MitiException(String message, Exception exception) {
		super(message, exception);
	}
}
