/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def;

public class GSimDefException extends gsim.core.GSimException {

	private static final long serialVersionUID = 1L;

	public GSimDefException(String message) {
		super(message);
	}

	public GSimDefException(String message, Throwable cause) {
		super(message, cause);
	}
}
