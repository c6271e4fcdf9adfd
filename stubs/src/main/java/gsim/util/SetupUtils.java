/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.util;

import java.util.Hashtable;

import javax.naming.Context;

public class SetupUtils {

	/**
	 * The JNDI environment of a client of a remote gsim server, on this machine by default.
	 */
	public static Hashtable<String, String> createClientContextEnvironment() {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.PROVIDER_URL, "localhost:1099");
		return env;
	}
}
