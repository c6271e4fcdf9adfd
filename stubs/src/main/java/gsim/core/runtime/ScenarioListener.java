/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.runtime;

/**
 * Told about the runs of a scenario.
 */
public interface ScenarioListener {

	void instanceCancelled(String runtimeId);

	void instanceFinished(String runtimeId);

	void instanceStep(String runtimeId, int step);

	void simulationCrashed(String runtimeId);

	void simulationFinished(String runtimeId);

	void simulationRestarted(String runtimeId);
}
