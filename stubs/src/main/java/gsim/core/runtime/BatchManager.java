/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.runtime;

public interface BatchManager {

	void start();
}
