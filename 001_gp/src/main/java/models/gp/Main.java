/*
 * Builds and starts a GP simulation on the gsim core. setup creates a local core and loads the
 * model definition from conf/gp.definition into an environment. It then creates the Patient, GP
 * and Regulator agents, places patients and GPs on a 0–100 grid, and gives every GP-Base agent a
 * set of condition objects. run then starts a scenario manager over that environment. Both steps
 * read one property map, built on first use from conf/conf.properties. setup has to come first,
 * because run uses the core and environment that setup assigns.
 */
package models.gp;

import cern.jet.random.Uniform;

import gsim.core.Core;
import gsim.core.CoreFactory;
import gsim.core.DefinitionEnvironment;
import gsim.core.GSimException;
import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.GSimDefException;
import gsim.util.GSimProperties;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Main {

	/**
	 * Number of GP agents setup creates; each of them receives all fifteen condition objects.
	 */
	private static int DOCTOR_COUNT = 1;

	private static Logger logger = Logger.getLogger(Main.class);

	/**
	 * Number of Patient agents setup creates, each placed at a random grid point.
	 */
	private static int PATIENT_COUNT = 10;

	/**
	 * Passed as the third argument to createScenarioManager in run.
	 */
	private static int STEPS = 1;

	/**
	 * Assigned only in setup; run and the helpers dereference core and env, so they stay null
	 * until setup succeeds.
	 */
	Core core;

	DefinitionEnvironment env;

	String file = "conf/gp.definition";

	/**
	 * Cached configuration; null until the first getConfig call creates and fills it, then reused
	 * by every later call.
	 */
	GSimProperties<String, Object> prop;

	String propsFile = "conf/conf.properties";

	/**
	 * Reuses the environment and cached configuration from setup, so calling this first
	 * dereferences a null core.
	 */
	public void run() throws GSimException {

		core.createScenarioManager(env, getConfig(), STEPS, 1).start();

	}

	/**
	 * Order matters: the definition is loaded into env before any agent class is looked up.
	 * Locations are randomised right after each class is created, because randomiseLocations finds
	 * agents by class name. Conditions are added last, because they are attached to agents that
	 * must already exist.
	 */
	public void setup() throws Exception {

		try {

			CoreFactory.setTransportationMode("local");
			core = CoreFactory.getInstance().createCore();

			FileInputStream fis = new FileInputStream(file);

			// getConfig here triggers the one-time read of conf/conf.properties; run later gets
			// the same map.
			env = core.create("test", fis, getConfig());
			fis.close();

			// The class names Patient, GP and Regulator must exist in the loaded definition.
			AgentClassIF agc = env.getAgentClass("Patient");

			env.instanciateAgents(agc, "patient", 4, 0d, PATIENT_COUNT);

			randomiseLocations("Patient");

			agc = env.getAgentClass("GP");

			env.instanciateAgents(agc, "doctor", 4, 0d, DOCTOR_COUNT);
			randomiseLocations("GP");

			agc = env.getAgentClass("Regulator");

			env.instanciateAgent(agc, "Insurer");

			addConditionsToDoctors();

		} catch (Exception e) {
			// The exception is printed and rethrown, so main stops before run.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Creates five Condition objects with referable 1 and treateable 0, and ten
	 * Treateable-condition objects with treateable 1. Each of the ten gets a random referable of 0
	 * or 1, and one treatment name, "Treatment for " plus its own name. A Treatment object of that
	 * name is created, and half the time it gets a fee drawn from 0 to 10. Every object is added
	 * to each GP-Base agent under "treatment-pattern". With one GP, that agent ends up holding all
	 * fifteen.
	 */
	private void addConditionsToDoctors() throws Exception {

		ObjectClassIF condition = env.getObjectClass("Condition");

		ObjectClassIF treatableCondition = env.getObjectClass("Treateable-condition");

		AgentInstanceIF gps[];

		ObjectInstanceIF cNuTreatment[] = new ObjectInstanceIF[5];

		for (int i = 0; i < 5; i++) {
			cNuTreatment[i] = env.createObjectInstance("condition-" + i, condition);

			cNuTreatment[i].setStringAttributeValue("list", "name", "condition-" + i);
			cNuTreatment[i].setNumericalAttributeValue("list", "referable", 1);
			cNuTreatment[i].setNumericalAttributeValue("list", "treateable", 0);

			// The agent list is fetched again for every condition, so each one goes to whatever
			// GP-Base agents exist at that moment.
			gps = env.getAgents("GP-Base");

			for (AgentInstanceIF gp : gps) {
				gp.addOrSetObject("treatment-pattern", cNuTreatment[i]);
			}

		}

		ObjectInstanceIF cTreatment[] = new ObjectInstanceIF[10];

		int isReferable;
		int isTreatable;

		for (int i = 0; i < 10; i++) {
			cTreatment[i] = env.createObjectInstance("treatable-condition-" + i, treatableCondition);

			// Draws 0 or 1 with equal chance, so about half of the ten conditions are referable.
			isReferable = Uniform.staticNextIntFromTo(0, 1);
			isTreatable = 1;

			cTreatment[i].setStringAttributeValue("list", "name", "treatable-condition-" + i);
			cTreatment[i].setNumericalAttributeValue("list", "referable", isReferable);
			cTreatment[i].setNumericalAttributeValue("list", "treateable", isTreatable);

			String tname = "Treatment for " + cTreatment[i].getName();

			cTreatment[i].setSetAttributeValues("list", "treatments", new String[] { tname });

			ObjectClassIF treatment = env.getObjectClass("Treatment");
			ObjectInstanceIF nuTreatment = env.createObjectInstance(tname, treatment);

			if (Uniform.staticNextBoolean())
				nuTreatment.setNumericalAttributeValue("list", "fee", Uniform.staticNextIntFromTo(0, 10));

			gps = env.getAgents("GP-Base");

			for (AgentInstanceIF gp : gps) {
				gp.addOrSetObject("treatment-pattern", cTreatment[i]);
			}

		}

		// Lists every Condition object with its two flags at debug level.
		for (ObjectInstanceIF cond : env.getObjects("Condition")) {
			logger.debug("Condition " + cond.getName() + ", treatable:" + cond.getNumericalAttribute("list", "treateable")
					+ ", referable:" + cond.getNumericalAttribute("list", "referable"));
		}

	}

	/**
	 * Copies each setting from the file into prop, or its default when the key is missing; for
	 * example, PARTITION_SIZE becomes "50" if absent. All values are stored as strings. Any
	 * failure, such as a missing file, prints the trace and ends the process with status 9.
	 */
	private void fillConfigData(GSimProperties<String, Object> prop) {

		Properties fileProps = null;

		try {
			FileInputStream fis = new FileInputStream(propsFile);

			fileProps = new Properties();
			fileProps.load(fis);
			fis.close();

			prop.put(GSimProperties.MAX_REWARD, fileProps.getProperty(GSimProperties.MAX_REWARD, "1000"));

			prop.put(GSimProperties.DB_HOST, fileProps.getProperty(GSimProperties.DB_HOST, "localhost"));
			prop.put(GSimProperties.DB_NAME, fileProps.getProperty(GSimProperties.DB_NAME, "network"));
			prop.put(GSimProperties.DB_USER, fileProps.getProperty(GSimProperties.DB_USER, "gsim"));
			prop.put(GSimProperties.DB_PASSWORD, fileProps.getProperty(GSimProperties.DB_PASSWORD, "<db-password>"));
			prop.put(GSimProperties.ACTION_POLICY,
					fileProps.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
			prop.put(GSimProperties.PARTITION_SIZE, fileProps.getProperty(GSimProperties.PARTITION_SIZE, "50"));
			prop.put(GSimProperties.ENV_DELEGATES, fileProps.getProperty(GSimProperties.ENV_DELEGATES, "3"));
			prop.put(GSimProperties.DB_CONNECTIONPOOL, fileProps.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
			logger.debug("DB: " + prop.get(GSimProperties.DB_NAME));

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(9);
		}

	}

	/**
	 * Lazy single initialisation: the first call reads the file, and later calls return the same
	 * map without reading again.
	 */
	private HashMap<String, Object> getConfig() {

		if (prop != null)
			return prop;
		prop = new GSimProperties<String, Object>();
		fillConfigData(prop);

		return prop;
	}

	/**
	 * Gives each agent of the named class whole-number x and y from 0 to 100 inclusive, stored as
	 * doubles in the "location" attribute group.
	 */
	private void randomiseLocations(String agentName) throws GSimDefException, GSimObjectException {
		AgentInstanceIF agis[] = env.getAgents(agentName);

		double x;
		double y;

		for (AgentInstanceIF agi : agis) {

			x = Uniform.staticNextIntFromTo(0, 100);
			y = Uniform.staticNextIntFromTo(0, 100);

			agi.setNumericalAttributeValue("location", "x", x);
			agi.setNumericalAttributeValue("location", "y", y);
		}
	}

	/**
	 * setup must succeed before run; an exception from setup leaves run uncalled.
	 */
	public static void main(String[] args) throws Exception {
		Main ml = new Main();
		ml.setup();
		ml.run();
	}
}
