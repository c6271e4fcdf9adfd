/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.objects;

public class GSimObjectException extends gsim.core.GSimException {

	private static final long serialVersionUID = 1L;

	public GSimObjectException(String message) {
		super(message);
	}

	public GSimObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
