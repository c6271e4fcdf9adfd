/*
 * Runs a batch of agent-based simulations over a grid of doctor counts and capitation rates, one
 * simulation at a time. execute fixes per-condition certainties, base fees and efforts once. For
 * each pair of doctor count and capitation rate it lowers the fees, builds an environment from the
 * definition file, and fills it with patients, doctors, conditions, treatments and an insurer. It
 * then wires a patient network and hands the environment to a scenario manager. A one-permit
 * semaphore serializes the runs: execute takes the permit before each setup, and the listener
 * returns it when the simulation finishes or crashes, or execute returns it itself when setup
 * throws.
 */
package models.gp.simulations;

import cern.jet.random.Uniform;

import gsim.core.CoreFactory;
import gsim.core.DefinitionEnvironment;
import gsim.core.GSimException;
import gsim.core.impl.runtime.AbstractEnv;
import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.core.runtime.ScenarioListener;
import gsim.core.runtime.ScenarioManager;
import gsim.def.EnvironmentIF;
import gsim.def.GSimDefException;
import gsim.def.objects.Instance;
import gsim.def.objects.agent.GenericAgent;
import gsim.def.objects.attribute.DomainAttribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.engine.Executable;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class LocalTest implements Executable
{
	/**
	 * Callbacks from the scenario manager; finishing and crashing both return the semaphore permit
	 * so the loop in execute can set up the next configuration, while the other callbacks only log
	 * or do nothing.
	 */
	private class SL implements ScenarioListener
	{
		@Override
		public void instanceCancelled(String runtimeId)
		{
		}

		@Override
		public void instanceFinished(String runtimeId)
		{
		}

		@Override
		public void instanceStep(String runtimeId, int step)
		{
			logger.info("Instance uid " + runtimeId + ", step " + step);
		}

		@Override
		public void simulationCrashed(String runtimeId)
		{
			// Without this release a crashed run would leave execute blocked in acquire before the
			// next configuration.
			sema.release();
		}

		@Override
		public void simulationFinished(String uid)
		{
			logger.info("Simulation finished " + uid);
			// The manager is shut down before the permit is returned; a failing shutdown is only
			// logged, and the permit is still released.
			try
			{
				if (scenarioManager != null)
					scenarioManager.shutdown();
			}
			catch (Exception e)
			{
				logger.warn("Error during ScenarioManager shutdown ", e);
			}
			sema.release();
		}

		@Override
		public void simulationRestarted(String runtimeId)
		{
		}
	}

	/**
	 * Sampling modes for doctor counts and capitation rates: INTERVAL spaces samples evenly from
	 * min to max, RANDOM draws each sample uniformly between them.
	 */
	public enum TYPES
	{
		INTERVAL, RANDOM // sampling of values in this interval (used in
								// capitation rate)
	}

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(LocalTest.class);

	/**
	 * Fees after the current capitation rate is applied, keyed by condition index; replaced on
	 * every inner loop pass and passed by initEnv to setupConditions.
	 */
	private HashMap<Integer, Double> actualFees;

	/**
	 * Fees per condition index before capitation, taken from the fee file or drawn uniformly in
	 * [0,1].
	 */
	private HashMap<Integer, Double> baseFees;

	private double capitationRate;

	/**
	 * Certainty per condition index in [0,1]; kept across execute calls unless replaced through
	 * setCertaintyMap, and its size sets how many conditions setupConditions creates.
	 */
	private HashMap<Integer, Double> certainties;

	/**
	 * Number of conditions, which is both the number of fee lines read from the file and the
	 * number of random values drawn.
	 */
	private int conditionCount;

	private GSimProperties<String, Object> conf;

	private double doctorAlpha;

	private double doctorBeta;

	private double doctorGamma;
	/**
	 * Multiplier from fee to effort in createEfforts; with the default 1.0 each effort equals its
	 * base fee.
	 */
	private double effortFeeFraction = 1.0d;

	/**
	 * Effort per condition index, derived once from the base fees, so capitation lowers the fees
	 * but never the efforts.
	 */
	private HashMap<Integer, Double> efforts;

	/**
	 * Fee file with one number per line; the n-th line becomes the base fee of condition n-1.
	 */
	private String feeFile = "conf/fees.txt";
	private String file = "conf/gp_2.definition";

	/**
	 * Written by startSim and read in the listener's simulationFinished; volatile makes the latest
	 * manager visible to those callbacks.
	 */
	private volatile ScenarioManager scenarioManager;

	private double patientAlpha;

	private double patientBeta;
	private int patientCount = 10;

	private double patientGamma;

	/**
	 * Runs per scenario, passed together with steps to createScenarioManager.
	 */
	private int runs = 1;

	/**
	 * Number of capitation rates sampled for each doctor count; with 1, only samplesCapitationMin
	 * is used.
	 */
	private int samplesCapitationCount;

	private double samplesCapitationMax;

	private double samplesCapitationMin;

	/**
	 * Number of doctor counts sampled; with 1, only samplesDensityMin is used. This count times
	 * samplesCapitationCount gives the total number of simulations.
	 */
	private int samplesDensityCount;

	private int samplesDensityMax;

	private int samplesDensityMin;

	/**
	 * One-permit semaphore that lets only one simulation be set up or running at a time; created
	 * anew by each execute call.
	 */
	private Semaphore sema;
	private int steps = 364;

	private TYPES typeCapitationSample;

	private TYPES typeDensitySample;

	/**
	 * Neighbour counts handed to NetworkBuilder when createEnv builds the patient network.
	 */
	private int closeNeighbourCount = 5;
	
	private int distantNeighbourCount = 1;
	

	public int getCloseNeighbourCount()
	{
		return closeNeighbourCount;
	}

	public void setCloseNeighbourCount(int closeNeighbourCount)
	{
		this.closeNeighbourCount = closeNeighbourCount;
	}

	public int getDistantNeighbourCount()
	{
		return distantNeighbourCount;
	}

	public void setDistantNeighbourCount(int distantNeighbourCount)
	{
		this.distantNeighbourCount = distantNeighbourCount;
	}

	/**
	 * Sweeps doctor counts in the outer loop and capitation rates in the inner one, so 3 densities
	 * and 4 rates start 12 simulations in that order. Returns once the last simulation has been
	 * started, without waiting for it to finish.
	 */
	@Override
	public void execute()
	{
		sema = new Semaphore(1);

		// Create on run fees and certainties

		if (certainties == null)
			certainties = createCertainty(conditionCount);

		// Create one run fees
		baseFees = createFees(conditionCount, 0, 1);
		// Efforts come from the base fees, before any capitation, and stay the same for every
		// configuration.
		efforts = createEfforts(baseFees);

		for (int d = 0; d < samplesDensityCount; ++d)
		{
			int doctors = getDoctorCount(d);

			for (int c = 0; c < samplesCapitationCount; ++c)
			{
				double capRate = getCapitationRate(c);
				// Must be set before createEnv, because initEnv passes this field to
				// setupConditions.
				actualFees = decreaseFees(capRate);

				try
				// Wait until logically finished.
				{
					// Blocks until the previous simulation's listener releases the permit; the
					// first pass gets it at once.
					sema.acquire();
					// The name encodes the doctor count, capitation rate and patient count, e.g.
					// 0904_gp=20_cap=0.1_patients=10.
					DefinitionEnvironment env = createEnv("0904_gp=" + doctors + "_cap=" + capRate + "_patients="
							+ patientCount, doctors, capRate);
					scenarioManager = startSim(env);
					// The environment is destroyed as soon as startSim returns, after the scenario
					// manager has been created from it.
					env.destroy();
				}
				catch (GSimDefException e)
				{
					// Every failure path returns the permit, so the next configuration can still
					// start.
					e.printStackTrace();
					sema.release();
				}
				catch (GSimObjectException e)
				{
					e.printStackTrace();
					sema.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sema.release();
				}

			}

		}

	}

	/**
	 * This shows the location and network of consumers. GPs are highlighted
	 * in green.
	 */
	private void display(DefinitionEnvironment env)
	{
		// Maps each consumer's name to its drawn object so that network links can be looked up by
		// name in the second pass.
		HashMap<String, Display.TestObject> agentObjects = new HashMap<String, Display.TestObject>();

		try
		{
			// Create the display
			Display d = new Display(-0.5, 0, 2, 1);

			// First pass places every Consumer at its location x and y.
			for (AgentInstanceIF aiif : env.getAgents("Consumer"))
			{
				double x = aiif.getNumericalAttribute("location", "x");
				double y = aiif.getNumericalAttribute("location", "y");

				Display.TestObject testObject = d.addObject(aiif.getName(), null, x, y);

				agentObjects.put(aiif.getName(), testObject);
			}

			// Second pass links each consumer to every object in its network, looked up by name
			// among the drawn consumers.
			for (String s : agentObjects.keySet())
			{
				AgentInstanceIF testAgent = env.getAgent(s);

				Display.TestObject to = agentObjects.get(s);
				String name;

				ObjectInstanceIF[] friends = testAgent.getObjects("network");
				for (ObjectInstanceIF friend : friends)
				{
					name = friend.getName();
					to.add(name, agentObjects.get(name));
				}
			}

			// GPs are drawn last, labelled with the first 15 characters of their names and
			// coloured green; they get no links.
			for (AgentInstanceIF aiif : env.getAgents("GP"))
			{
				double x = aiif.getNumericalAttribute("location", "x");
				double y = aiif.getNumericalAttribute("location", "y");

				Display.TestObject testObject = d.addObject(aiif.getName().substring(0, 15), null, x, y);
				testObject.getStyle().setBackgroundColor(Color.GREEN);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public double getCapitationRate()
	{
		return capitationRate;
	}

	public int getConditionCount()
	{
		return conditionCount;
	}

	public GSimProperties<String, Object> getConf()
	{
		return conf;
	}

	public double getDoctorAlpha()
	{
		return doctorAlpha;
	}

	public double getDoctorBeta()
	{
		return doctorBeta;
	}

	public double getDoctorGamma()
	{
		return doctorGamma;
	}

	public double getPatientAlpha()
	{
		return patientAlpha;
	}

	public double getPatientBeta()
	{
		return patientBeta;
	}

	public int getPatientCount()
	{
		return patientCount;
	}

	public double getPatientGamma()
	{
		return patientGamma;
	}

	public int getRuns()
	{
		return runs;
	}

	public int getSamplesCapitationCount()
	{
		return samplesCapitationCount;
	}

	public double getSamplesCapitationMax()
	{
		return samplesCapitationMax;
	}

	public double getSamplesCapitationMin()
	{
		return samplesCapitationMin;
	}

	public int getSamplesDensityCount()
	{
		return samplesDensityCount;
	}

	public int getSamplesDensityMax()
	{
		return samplesDensityMax;
	}

	public int getSamplesDensityMin()
	{
		return samplesDensityMin;
	}

	public int getSteps()
	{
		return steps;
	}

	public LocalTest.TYPES getTypeCapitationSample()
	{
		return typeCapitationSample;
	}

	public LocalTest.TYPES getTypeDensitySample()
	{
		return typeDensitySample;
	}

	public void setCapitationRate(double capitationRate)
	{
		this.capitationRate = capitationRate;
	}

	public void setCertaintyMap(HashMap<Integer, Double> certainties)
	{
		this.certainties = certainties;
	}

	public void setConditionCount(int conditionCount)
	{
		this.conditionCount = conditionCount;
	}

	public void setConf(GSimProperties<String, Object> conf)
	{
		this.conf = conf;
	}

	public void setDoctorAlpha(double doctorAlpha)
	{
		this.doctorAlpha = doctorAlpha;
	}

	public void setDoctorBeta(double doctorBeta)
	{
		this.doctorBeta = doctorBeta;
	}

	public void setDoctorGamma(double doctorGamma)
	{
		this.doctorGamma = doctorGamma;
	}

	public void setEffortFeeFraction(double effortFeeFraction)
	{
		this.effortFeeFraction = effortFeeFraction;
	}

	public void setPatientAlpha(double patientAlpha)
	{
		this.patientAlpha = patientAlpha;
	}

	public void setPatientBeta(double patientBeta)
	{
		this.patientBeta = patientBeta;
	}

	public void setPatientCount(int patientCount)
	{
		this.patientCount = patientCount;
	}

	public void setPatientGamma(double patientGamma)
	{
		this.patientGamma = patientGamma;
	}

	public void setRuns(int runs)
	{
		this.runs = runs;
	}

	public void setSamplesCapitationCount(int samplesCapitationCount)
	{
		this.samplesCapitationCount = samplesCapitationCount;
	}

	public void setSamplesCapitationMax(double samplesCapitationMax)
	{
		this.samplesCapitationMax = samplesCapitationMax;
	}

	public void setSamplesCapitationMin(double samplesCapitationMin)
	{
		this.samplesCapitationMin = samplesCapitationMin;
	}

	public void setSamplesDensityCount(int samplesDensityCount)
	{
		this.samplesDensityCount = samplesDensityCount;
	}

	public void setSamplesDensityMax(int samplesDensityMax)
	{
		this.samplesDensityMax = samplesDensityMax;
	}

	public void setSamplesDensityMin(int samplesDensityMin)
	{
		this.samplesDensityMin = samplesDensityMin;
	}

	public void setSteps(int steps)
	{
		this.steps = steps;
	}

	public void setTypeCapitationSample(LocalTest.TYPES typeCapitationSample)
	{
		this.typeCapitationSample = typeCapitationSample;
	}

	public void setTypeDensitySample(LocalTest.TYPES typeDensitySample)
	{
		this.typeDensitySample = typeDensitySample;
	}

	/**
	 * Writes the rate onto the first Insurer agent; initEnv creates the insurer, so this must run
	 * after initEnv.
	 */
	private void applyCapitationRate(DefinitionEnvironment env, double rate) throws GSimDefException,
			GSimObjectException
	{
		env.getAgents("Insurer")[0].setNumericalAttributeValue("properties", "capitation-rate", rate);
	}

	/**
	 * Draws one certainty uniformly in [0,1] for each index 0 to cCount-1; a zero or negative
	 * count gives an empty map.
	 */
	private HashMap<Integer, Double> createCertainty(int cCount)
	{
		HashMap<Integer, Double> map = new HashMap<Integer, Double>();
		for (int i = 0; i < cCount; ++i)
		{
			double certainty = Uniform.staticNextDoubleFromTo(0, 1);
			map.put(i, certainty);
		}

		return map;
	}

	/**
	 * Reads fees by keys 0 to size-1, so the map must use consecutive indices from 0, as
	 * createFees produces; fee 0.4 with fraction 0.5 gives effort 0.2.
	 */
	private HashMap<Integer, Double> createEfforts(HashMap<Integer, Double> fees)
	{
		HashMap<Integer, Double> map = new HashMap<Integer, Double>();
		for (int i = 0; i < fees.size(); ++i)
		{
			double effort = fees.get(i) * effortFeeFraction;
			map.put(i, effort);
		}

		return map;
	}

	/**
	 * Builds a full environment: initEnv creates the agents and objects, then the GP and patient
	 * utility parameters, the capitation rate and the patient network are applied in that order.
	 */
	private DefinitionEnvironment createEnv(String envName, int doctors, double capRate) throws Exception,
			GSimDefException, GSimObjectException
	{

		// startTime is a double, so each logged duration keeps its fractional seconds.
		double startTime = System.currentTimeMillis();

		DefinitionEnvironment env = initEnv(envName, doctors);

		double duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Duration initEnv: " + duration + " seconds.");
		setupGPUtilityFunction(env);
		
		startTime = System.currentTimeMillis();
		setupPatientUtilityFunction(env);
		duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Duration setupPatientUtilityFunction: " + duration + " seconds.");

		applyCapitationRate(env, capRate);
		
		startTime = System.currentTimeMillis();		
		NetworkBuilder builder = new NetworkBuilder();
		builder.createPatientOverlayNetworkInMemory(env, getCloseNeighbourCount(), getDistantNeighbourCount());
		duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Duration createPatientOverlayNetwork: " + duration + " seconds.");

		return env;

	}

	/**
	 * First tries to read fees from a file. If this is different from the
	 * conditionCount the function generates random values.
	 */
	private HashMap<Integer, Double> createFees(int conditionCount, double min, double max)
	{
		// A file that yields exactly conditionCount values wins; otherwise each fee is drawn
		// uniformly in [min, max], which execute calls with 0 and 1.
		HashMap<Integer, Double> map = readFeesFromFile(conditionCount);
		if (map != null)
			return map;

		map = new HashMap<Integer, Double>();
		for (int i = 0; i < conditionCount; ++i)
		{
			double fee = Uniform.staticNextDoubleFromTo(min, max);
			map.put(i, fee);
		}

		return map;
	}

	/**
	 * Returns the first conditionCount lines parsed as doubles, or null when the file has fewer
	 * lines, cannot be opened or holds a line that does not parse; lines past conditionCount are
	 * ignored. With 5 conditions and a 3-line file, count ends at 3 and null is returned.
	 */
	private HashMap<Integer, Double> readFeesFromFile(int conditionCount)
	{
		try
		{
			HashMap<Integer, Double> map = new HashMap<Integer, Double>();
			int count = 0;

			FileInputStream fstream;

			fstream = new FileInputStream(feeFile);

			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String strLine = null;
			// Read File Line By Line
			while ((strLine = br.readLine()) != null && count < conditionCount)
			{
				double value = Double.parseDouble(strLine);
				map.put(count, value);
				count++;
			}
			br.close();

			if (conditionCount != count)
				return null;
			return map;
		}
		catch (Exception e)
		{
			// Any error is logged as a warning and answered with null, which makes createFees draw
			// random fees.
			logger.warn("Warning", e);
		}

		return null;

	}

	/**
	 * Lowers each base fee by the capitation rate taken as a fraction: fee 0.8 at rate 0.25
	 * becomes 0.8 - 0.2 = 0.6. baseFees must hold every index below conditionCount.
	 */
	private HashMap<Integer, Double> decreaseFees(double capRate)
	{
		HashMap<Integer, Double> map = new HashMap<Integer, Double>();
		for (int i = 0; i < conditionCount; ++i)
		{
			double fee = baseFees.get(i);
			fee -= fee * capRate;
			map.put(i, fee);
		}
		return map;
	}

	/**
	 * Deletes all rows from the listed tables in a single executeUpdate; any failure is logged and
	 * swallowed.
	 */
	private void deleteOldData()
	{
		try
		{
			Connection con = DatabaseManagerPostgres.getInstance().getConnection("dbhost.example", "gp", "gsim",
					"PASSWORD_PLACEHOLDER");
			Statement stmt = con.createStatement();

			stmt.executeUpdate("Delete from service_conditions; Delete from treatable_conditions;"
					+ "Delete from service_conditions; Delete from gps; delete from patients;"
					+ "delete from doctors_runtime;delete from patients_runtime;"
					+ "delete from globals; delete from treatment_patterns");

			stmt.close();
			DatabaseManagerPostgres.getInstance().releaseConnection("localhost", con);
		}
		catch (Exception e)
		{
			logger.error("Error", e);
		}
	}

	/**
	 * Returns the capitation rate for the given inner-loop pass. With INTERVAL, min 0.1, max 0.5
	 * and 5 samples, stepSize is 0.1 and pass 2 gives 0.3, while passes 0 and 4 give min and max.
	 * A count of 1 returns min before the sample type is read.
	 */
	private double getCapitationRate(int step)
	{
		double capRate = 0;
		if (samplesCapitationCount == 1)
			return samplesCapitationMin;

		if (typeCapitationSample.equals(TYPES.INTERVAL))
		{
			double interval = samplesCapitationMax - samplesCapitationMin;
			double stepSize = interval / (samplesCapitationCount - 1);
			capRate = samplesCapitationMin + stepSize * step;
		}

		else
			capRate = Uniform.staticNextDoubleFromTo(samplesCapitationMin, samplesCapitationMax);

		return capRate;
	}

	/**
	 * Integer counterpart for doctor counts, where the step size is truncated: min 10, max 45 and
	 * 3 samples give stepSize 17 and counts 10, 27 and 44. RANDOM draws an integer uniformly from
	 * min to max inclusive.
	 */
	private int getDoctorCount(int step)
	{
		int doctors = 0;
		if (samplesDensityCount == 1)
			return samplesDensityMin;

		if (typeDensitySample.equals(TYPES.INTERVAL))
		{
			int interval = samplesDensityMax - samplesDensityMin;
			int stepSize = interval / (samplesDensityCount - 1);
			doctors = samplesDensityMin + stepSize * step;
		}
		else
			doctors = Uniform.staticNextIntFromTo(samplesDensityMin, samplesDensityMax);

		return doctors;
	}

	/**
	 * Creates the environment from the definition file and fills it. Conditions and treatments
	 * must exist before setMaximumEffort averages them and before the insurer collects every
	 * Treatment object.
	 */
	private DefinitionEnvironment initEnv(String environmentName, int doctors) throws Exception
	{

		try
		{
			AgentClassIF acif;

			// The transport mode is set before createCore, both here and in startSim.
			CoreFactory.setTransportationMode("local");

			FileInputStream fis = new FileInputStream(file);
			DefinitionEnvironment env = CoreFactory.getInstance().createCore()
					.create(environmentName, fis, getConf());
			fis.close();
			
			acif = env.getAgentClass("Patient");

			long startTime = System.currentTimeMillis();
			// Create empty agent no filling, since there is nothing to add for
			// a
			// pateint at this time
			
			env.instanciateAgents(acif, "patient", 4,  0,getPatientCount());
			double duration = (System.currentTimeMillis() - startTime) / 1000.0;
			logger.info("Create patients seconds: " + duration);

			acif = env.getAgentClass("Innovator");

			// Creates one Innovator per sampled doctor; acif still refers to the Innovator class
			// when it is passed to setMaximumEffort below.
			env.instanciateAgents(acif, "Innovator", 4, 0, doctors);

			startTime = System.currentTimeMillis();
			// Places agents of class GP at random points in the unit square.
			randomiseLocations(env, "GP");
			duration = (System.currentTimeMillis() - startTime) / 1000.0;
			logger.info("Radomise " + doctors + " doctors seconds: " + duration);

			// Uses the certainties, capitated fees and efforts that execute prepared in the
			// fields.
			setupConditions(env, certainties, actualFees, efforts);

			// Make sure GP's know that they work below capacity if they enter
			// the market.
			setMaximumEffort(env, acif);

			startTime = System.currentTimeMillis();
			setupPatients(env);
			duration = (System.currentTimeMillis() - startTime) / 1000.0;
			logger.info("Setup patients seconds: " + duration);
			
			acif = env.getAgentClass("Insurer");
			// The insurer created here receives every Treatment object, including those
			// setupConditions has just made.
			AgentInstanceIF insurer = env.instanciateAgent(acif, "Insurer");
			for (ObjectInstanceIF treatment : env.getObjects("Treatment")) insurer.addOrSetObject("treatments", treatment);

			return env;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rethrown after printing so that execute's catch releases the semaphore.
			throw e;
		}
	}

	/**
	 * Looks agents up by name one at a time and gives each an x and y drawn uniformly in [0,1];
	 * the name lookup and the edits are timed separately.
	 */
	private void randomiseLocations(DefinitionEnvironment env, String agentClass) throws GSimDefException,
			GSimObjectException
	{
		double startTime = System.currentTimeMillis();
		String[] names = env.getAgentNames(agentClass);
		double duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Get " + names.length + " agent names for class " + agentClass + ":" + duration + " seconds.");
		startTime = System.currentTimeMillis();
		for (String name : names)
		{
			AgentInstanceIF aiif = env.getAgent(name);
			
			double x = Uniform.staticNextDoubleFromTo(0, 1);
			double y = Uniform.staticNextDoubleFromTo(0, 1);

			aiif.setNumericalAttributeValue("location", "x", x);
			aiif.setNumericalAttributeValue("location", "y", y);
		}
		duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Modify agents for class " + agentClass + ":" + duration + " seconds.");
	}
	
	/**
	 * Same placement as randomiseLocations, iterating the agent instances directly and without
	 * timing.
	 */
	private void randomiseLocationsOLD(DefinitionEnvironment env, String agentClass) throws GSimDefException,
	GSimObjectException
{
	for (AgentInstanceIF aiif : env.getAgents(agentClass))
	{
		double x = Uniform.staticNextDoubleFromTo(0, 1);
		double y = Uniform.staticNextDoubleFromTo(0, 1);

		aiif.setNumericalAttributeValue("location", "x", x);
		aiif.setNumericalAttributeValue("location", "y", y);
	}
}


	/**
	 * Sets the class default effort-max to 7*stdEffort*appLimit +
	 * 7*appLimit*average(effort*certainty), each certainty first raised by 20% and capped at 1.
	 * Both inputs come from the second filler of their attributes. E.g. stdEffort 1, appLimit 10
	 * and conditions (effort 0.5, cert 0.5) and (effort 1, cert 0.9) average (0.3+1)/2 = 0.65,
	 * giving 70 + 45.5 = 115.5.
	 */
	private void setMaximumEffort(DefinitionEnvironment env, AgentClassIF gpBase) throws GSimObjectException,
			GSimDefException
	{
		double stdEffort = Double.valueOf(gpBase.getAttribute("internal-state","standard-effort").getFillers()[1]);
		double appLimit = Double.valueOf(gpBase.getAttribute("properties","appointment-limit").getFillers()[1]);
		// Reads the condition objects made by setupConditions, so this must run after it.
		ObjectInstanceIF[] troubles = env.getObjects("Treateable-condition");
		double troubleCount = troubles.length;
		
		double avgEffortCert = 0;
		// assume that certainty is increased by 20% on average
		double certInc = 0.2;
		for(ObjectInstanceIF oiif : troubles)
		{
			double cert = oiif.getNumericalAttribute("list", "certainty");
			cert += cert * certInc;
			if(cert > 1)
				cert = 1;
			double effort = oiif.getNumericalAttribute("list", "effort");
			
			avgEffortCert += effort * cert;				
		}
		
		double expectedEffort = 7 * stdEffort * appLimit + 7*appLimit*(avgEffortCert/troubleCount);
		
		logger.debug("Calculated expected effort of " + expectedEffort);
		gpBase.setDefaultAttributeValue("properties", "effort-max" , String.valueOf(expectedEffort));		
	}

	/**
	 * Creates one condition object and one matching Treatment object for each index below
	 * certainties.size(); fees and efforts must hold every such index, or unboxing the missing
	 * value throws. Certainty and effort go on the condition, the fee goes on the treatment, and
	 * the condition names its treatment.
	 */
	private void setupConditions(DefinitionEnvironment env, HashMap<Integer, Double> certainties,
			HashMap<Integer, Double> fees, HashMap<Integer, Double> efforts) throws Exception
	{
		ObjectClassIF objectClass = env.getObjectClass("Treateable-condition");
		for (int i = 0; i < certainties.size(); i++)
		{
			ObjectInstanceIF oiif = env.createObjectInstance("treatable-condition-" + i, objectClass);

			int referable = 1;
			int treateable = 1;
			oiif.setStringAttributeValue("list", "name", "treatable-condition-" + i);
			oiif.setNumericalAttributeValue("list", "referable", referable);
			oiif.setNumericalAttributeValue("list", "treateable", treateable);
			String treatmentName = "Treatment for " + oiif.getName();
			oiif.setNumericalAttributeValue("list", "certainty", certainties.get(i));
			oiif.setSetAttributeValues("list", "treatments", new String[] { treatmentName });
			
			ObjectClassIF treatmentOC = env.getObjectClass("Treatment");
			ObjectInstanceIF t = env.createObjectInstance(treatmentName, treatmentOC);
			double fee = fees.get(i);
			double effort = efforts.get(i);
			
			t.setNumericalAttributeValue("list", "fee", fee);
			oiif.setNumericalAttributeValue("list", "effort", effort);

			// All GPs can offer each treatment
			AgentInstanceIF[] gpbs = env.getAgents("GP-Base");
			for (AgentInstanceIF gp : gpbs)
			{
				// Just add the treatment pattern and do not add the GP to the
				// market
				 gp.addOrSetObject("treatment-pattern", oiif);
			}
		}
	}

	/**
	 * Copies the doctor alpha, beta and gamma onto each GP agent instance.
	 */
	private void setupGPUtilityFunction(DefinitionEnvironment env) throws GSimDefException, GSimObjectException
	{
		AgentInstanceIF[] gpai = env.getAgents("GP");

		for (AgentInstanceIF aiif : gpai)
		{
			aiif.setNumericalAttributeValue("properties", "alpha", doctorAlpha);
			aiif.setNumericalAttributeValue("properties", "beta", doctorBeta);
			aiif.setNumericalAttributeValue("properties", "gamma", doctorGamma);
		}
	}

	/**
	 * Creates random location for every patient and lets every patient know
	 * all conditions.
	 */
	private void setupPatients(DefinitionEnvironment env) throws GSimDefException, GSimObjectException
	{
		EnvironmentIF ci;
		List<Instance> conditions;
		String className = "Patient";
		double startTime = System.currentTimeMillis();
		String[] names = env.getAgentNames(className);
		double duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Get " + names.length + " agent names for class " + className + ":" + duration + " seconds.");

		// The cast requires env to be an AbstractEnv; through this lower-level interface each
		// GenericAgent is edited and then written back with setAgent at the end of its loop pass.
		ci = ((AbstractEnv) env).getComplicatedInterface();
		// All instances of the Condition subclass are fetched once and added to every patient's
		// known-conditions.
		conditions = ci.getAllInstancesOfClass(ci.getObjectSubClass("Condition"));
		startTime = System.currentTimeMillis();
		for (String name : names)
		{
			GenericAgent ga = ci.getAgent(name);

			double x = Uniform.staticNextDoubleFromTo(0, 1);
			double y = Uniform.staticNextDoubleFromTo(0, 1);
			NumericalAttribute na = (NumericalAttribute) ga.getAttribute("location", "x");
			na.setValue(x);
			NumericalAttribute naY = (NumericalAttribute) ga.getAttribute("location", "y");
			naY.setValue(y);

			ga.setAttribute("location", na);
			ga.setAttribute("location", naY);

			for (Instance ins : conditions)
			{
				ga.addChildInstance("known-conditions", ins);
			}
			ci.setAgent(ga);
		}
		duration = (System.currentTimeMillis() - startTime) / 1000;
		logger.info("Setup patients for class " + className + ":" + duration + " seconds.");

	}

	/**
	 * Sets the default utility parameters of the patient class.
	 */
	private void setupPatientUtilityFunction(DefinitionEnvironment env) throws GSimDefException, GSimObjectException
	{
		// Each attribute is fetched, given its new default as a string and stored back on the
		// Patient class with setAttribute.
		AgentClassIF acif = env.getAgentClass("Patient");
		DomainAttribute alpha = acif.getAttribute("properties", "alpha");
		alpha.setDefault(String.valueOf(patientAlpha));
		acif.setAttribute("properties", alpha);

		DomainAttribute beta = acif.getAttribute("properties", "beta");
		beta.setDefault(String.valueOf(patientBeta));
		acif.setAttribute("properties", beta);

		DomainAttribute gamma = acif.getAttribute("properties", "gamma");
		gamma.setDefault(String.valueOf(patientGamma));
		acif.setAttribute("properties", gamma);
	}

	/**
	 * Creates a scenario manager for the configured steps and runs and stores it in the field the
	 * listener shuts down. A fresh listener is registered before start so that this run's finish
	 * or crash reaches it.
	 */
	private ScenarioManager startSim(DefinitionEnvironment env) throws GSimException
	{

		CoreFactory.setTransportationMode("local");

		scenarioManager = CoreFactory.getInstance().createCore()
				.createScenarioManager(env, getConf(), steps, runs);

		scenarioManager.registerSimulationListener(new SL());

		scenarioManager.start();
		return scenarioManager;
	}
}
