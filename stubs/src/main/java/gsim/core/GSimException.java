/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core;

public class GSimException extends Exception {

	private static final long serialVersionUID = 1L;

	public GSimException(String message) {
		super(message);
	}

	public GSimException(String message, Throwable cause) {
		super(message, cause);
	}
}
