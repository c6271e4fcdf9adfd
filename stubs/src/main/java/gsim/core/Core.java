/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core;

import gsim.core.impl.runtime.AbstractEnv;
import gsim.core.impl.runtime.LocalScenarioManager;
import gsim.core.runtime.BatchManager;
import gsim.core.runtime.ScenarioManager;
import gsim.def.GSimDefException;
import gsim.sim.engine.Executable;
import gsim.util.GSimProperties;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Creates environments from definitions, runs scenarios and batches. The "remote" transportation
 * mode stands in for a remote gsim server: its batches run in this process.
 */
public class Core {

	private static Logger logger = Logger.getLogger(Core.class);

	private String transportationMode;

	public Core(String transportationMode) {
		this.transportationMode = transportationMode;
	}

	public DefinitionEnvironment create(String envName, InputStream definition, HashMap<String, Object> config)
			throws GSimDefException {
		return new AbstractEnv(envName, definition);
	}

	public ScenarioManager createScenarioManager(DefinitionEnvironment env, HashMap<String, Object> config, int steps,
			int runs) {
		return new LocalScenarioManager((AbstractEnv) env, config, steps, runs);
	}

	public BatchManager createBatchManager(final Executable job, final HashMap<String, Object> config) {
		return new BatchManager() {
			public void start() {
				if ("remote".equals(transportationMode)) {
					logger.info("No remote gsim server in this stand-in: the batch for "
							+ config.get(GSimProperties.JNDICONTEXT) + " runs in this process");
				}
				job.execute();
			}
		};
	}
}
