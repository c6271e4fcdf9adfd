/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine;

public class GSimEngineException extends gsim.core.GSimException {

	private static final long serialVersionUID = 1L;

	public GSimEngineException(String message) {
		super(message);
	}

	public GSimEngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
