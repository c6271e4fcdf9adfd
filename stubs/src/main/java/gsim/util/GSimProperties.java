/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.util;

import java.util.HashMap;

/**
 * The configuration of an environment, a simulation or a batch.
 */
public class GSimProperties<K, V> extends HashMap<K, V> {

	public enum POLICY {
		SERIAL
	}

	private static final long serialVersionUID = 1L;

	public static final String MAX_REWARD = "MAX_REWARD";

	public static final String DB_HOST = "DB_HOST";

	public static final String DB_NAME = "DB_NAME";

	public static final String DB_USER = "DB_USER";

	public static final String DB_PASSWORD = "DB_PASSWORD";

	public static final String DB_MANAGER = "DB_MANAGER";

	public static final String DB_CONNECTIONPOOL = "DB_CONNECTIONPOOL";

	public static final String ACTION_POLICY = "ACTION_POLICY";

	public static final String PARTITION_SIZE = "PARTITION_SIZE";

	public static final String ENV_DELEGATES = "ENV_DELEGATES";

	public static final String JNDICONTEXT = "JNDICONTEXT";
}
