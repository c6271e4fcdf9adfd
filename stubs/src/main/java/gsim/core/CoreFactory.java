/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core;

/**
 * Makes the core for the transportation mode: "local", or "remote" (see Core).
 */
public class CoreFactory {

	private static String transportationMode = "local";

	private static CoreFactory instance = new CoreFactory();

	public static void setTransportationMode(String mode) {
		transportationMode = mode;
	}

	public static CoreFactory getInstance() {
		return instance;
	}

	public Core createCore() {
		return new Core(transportationMode);
	}
}
