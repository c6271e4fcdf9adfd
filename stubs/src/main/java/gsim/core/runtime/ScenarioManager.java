/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.runtime;

/**
 * Runs a scenario: a number of runs of a number of steps each.
 */
public interface ScenarioManager {

	void registerSimulationListener(ScenarioListener listener);

	void start();

	void shutdown();
}
