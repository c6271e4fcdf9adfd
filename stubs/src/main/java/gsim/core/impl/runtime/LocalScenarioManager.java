/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.impl.runtime;

import gsim.core.runtime.ScenarioListener;
import gsim.core.runtime.ScenarioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs the runs of a scenario one after the other, in this thread, each on its own copy of the
 * environment. A run that crashes ends the scenario, which then crashes instead of finishing.
 */
public class LocalScenarioManager implements ScenarioManager {

	private static Logger logger = Logger.getLogger(LocalScenarioManager.class);

	private AbstractEnv env;

	private HashMap<String, Object> config;

	private int steps;

	private int runs;

	private List<ScenarioListener> listeners = new ArrayList<ScenarioListener>();

	public LocalScenarioManager(AbstractEnv env, HashMap<String, Object> config, int steps, int runs) {
		this.env = env;
		this.config = config;
		this.steps = steps;
		this.runs = runs;
	}

	public void registerSimulationListener(ScenarioListener listener) {
		listeners.add(listener);
	}

	public void start() {
		for (int run = 0; run < runs; run++) {
			Simulation sim = new Simulation(env.copy(), run, config);
			String id = sim.getSimulationID().toString();
			try {
				sim.start();
				for (int step = 1; step <= steps; step++) {
					sim.step(step);
					for (ScenarioListener l : listeners) {
						l.instanceStep(id, step);
					}
				}
				sim.finish();
				for (ScenarioListener l : listeners) {
					l.instanceFinished(id);
				}
			} catch (Exception e) {
				logger.error("Run " + id + " crashed", e);
				for (ScenarioListener l : listeners) {
					l.simulationCrashed(id);
				}
				return;
			}
		}
		for (ScenarioListener l : new ArrayList<ScenarioListener>(listeners)) {
			l.simulationFinished(env.getName());
		}
	}

	public void shutdown() {
		listeners.clear();
	}
}
