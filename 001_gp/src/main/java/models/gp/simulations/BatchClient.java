/*
 * Configures and launches a batch of simulation runs on a remote simulation core. initJob loads
 * the experiment parameters from conf/experiments.properties into a LocalRun, then builds
 * connection and database settings from conf/conf.properties through fillConfigData. runJob passes
 * both to a batch manager created on the core. The host must be set before initJob, because
 * fillConfigData resolves it at that point; main does this from its single optional argument. An
 * exception while loading either file is printed and rethrown, so the job does not start.
 */
package models.gp.simulations;

import gsim.core.Core;
import gsim.core.CoreFactory;
import gsim.core.GSimException;
import gsim.sim.engine.GSimEngineException;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

import org.apache.log4j.Logger;

/**
 * Sample of a batch configuration on a remote environment.
 *
 */
public class BatchClient
{
	private static final String CONFIG_FILE = "conf/experiments.properties";
	private static Logger logger = Logger.getLogger(BatchClient.class);
	/**
	 * Settings from fillConfigData, given both to the LocalRun and to the batch manager, so runJob
	 * and testJob need initJob to have run first.
	 */
	private GSimProperties<String, Object> props;
	private String propsFile = "conf/conf.properties";
	private LocalRun sim;
	/**
	 * Resolved in fillConfigData through InetAddress.getByName, so a host name and a numeric
	 * address both work.
	 */
	private String host = "169.254.229.41"; // default host
	
	public void setHost(String host)
	{
		this.host = host;
	}
	
	/**
	 * Each setting falls back to a built-in default when conf/conf.properties lacks the key, but
	 * the file itself must exist or opening it throws.
	 */
	private GSimProperties<String,Object> fillConfigData() throws Exception
	{
		try 
		{
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(propsFile);
			props.load(in);
			in.close();

			GSimProperties<String, Object> config = new GSimProperties<String, Object>();		
			Hashtable<String, String> jndiEnv = SetupUtils
			.createClientContextEnvironment();
			String ipAdress = InetAddress.getByName(host).getHostAddress();
			// The JNDI provider URL is the resolved numeric address with a fixed port 1099
			// appended, in the form address:1099.
			jndiEnv.put(Context.PROVIDER_URL, ipAdress + ":" + 1099);
			config.put(GSimProperties.JNDICONTEXT, jndiEnv);

			config.put(
					GSimProperties.MAX_REWARD,
					props.getProperty(GSimProperties.MAX_REWARD, "50"));
			config.put(
					GSimProperties.DB_HOST,
					props.getProperty(GSimProperties.DB_HOST, "169.254.229.40"));
			config.put(
					GSimProperties.DB_NAME,
					props.getProperty(GSimProperties.DB_NAME, "network"));
			config.put(
					GSimProperties.DB_USER,
					props.getProperty(GSimProperties.DB_USER, "gsim"));
			config.put(
					GSimProperties.DB_PASSWORD,
					props.getProperty(GSimProperties.DB_PASSWORD, "CHANGE_ME"));

			config.put(
					GSimProperties.ACTION_POLICY,
					props.getProperty(GSimProperties.ACTION_POLICY,
							GSimProperties.POLICY.SERIAL.toString()));
			config.put(
					GSimProperties.PARTITION_SIZE,
					props.getProperty(GSimProperties.PARTITION_SIZE, "50"));
			config.put(
					GSimProperties.ENV_DELEGATES,
					props.getProperty(GSimProperties.ENV_DELEGATES, "3"));
			config.put(
					GSimProperties.DB_CONNECTIONPOOL,
					props.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
			logger.debug("DB: "+ config.get(GSimProperties.DB_NAME));
			return config;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Every key read here except prefix is required: a missing key makes a parse or equals call
	 * throw, which is printed and rethrown, and no later setting is applied.
	 */
	private void initJob() throws Exception
	{
		sim = new LocalRun();
		Properties props = new Properties();
		try 
		{
			FileInputStream in = new FileInputStream(CONFIG_FILE);
			props.load(in);
			in.close();
			
			//define a number of runs
			int runs =Integer.parseInt(props.getProperty("runs"));
			sim.setRuns(runs);
			
			//define the number of steps
			int steps =Integer.parseInt(props.getProperty("steps"));
			sim.setSteps(steps);
			
			//define the patient count
			int patCount =Integer.parseInt(props.getProperty("patients.count"));
			sim.setPatientCount(patCount);
			
			//define the patient certainty density
			double pAlpha =Double.parseDouble(props.getProperty("patients.alpha"));
			sim.setPatientAlpha(pAlpha);	

			double pBeta =Double.parseDouble(props.getProperty("patients.beta"));
			sim.setPatientBeta(pBeta);	
			
			double pGamma =Double.parseDouble(props.getProperty("patients.gamma"));
			sim.setPatientGamma(pGamma);	
			
			//define the patient references
			int closeCnt =Integer.parseInt(props.getProperty("patients.closeNeighbourCount"));
			int distantCnt =Integer.parseInt(props.getProperty("patients.distantNeighbourCount"));
			sim.setCloseNeighbourCount(closeCnt);
			sim.setDistantNeighbourCount(distantCnt);
			
			//define doctor density
			double dAlpha =Double.parseDouble(props.getProperty("doctors.alpha"));
			sim.setDoctorAlpha(dAlpha);	

			double dBeta =Double.parseDouble(props.getProperty("doctors.beta"));
			sim.setDoctorBeta(dBeta);	
			
			double dGamma =Double.parseDouble(props.getProperty("doctors.gamma"));
			sim.setDoctorGamma(dGamma);	
			
			//define condition density
			
			int condCount =Integer.parseInt(props.getProperty("conditions.count"));
			sim.setConditionCount(condCount);
			HashMap<Integer,Double> densityMap = new HashMap<Integer,Double>();
			// Weights are read from 1-based keys but stored under 0-based indexes. With
			// conditions.count=3, the keys conditions.1.weight to conditions.3.weight fill map
			// entries 0 to 2.
			for(int i=0;i<condCount;i++){
				double val =Double.parseDouble(props.getProperty("conditions."+(i+1)+".weight"));
				densityMap.put(i, val);
			}
			// With a count of zero the map stays empty and no certainty map is set on the run.
			if(densityMap.size()>0)
				sim.setCertaintyMap(densityMap);
			
			//define effort fee fraction parameter
			double effortFeeFraction =Double.parseDouble(props.getProperty("effort.fraction"));
			sim.setEffortFeeFraction(effortFeeFraction);
			
			String simPrefix =props.getProperty("prefix","BR");
			sim.setPrefix(simPrefix);
		       
			int samplesDensityCount =Integer.parseInt(props.getProperty("samples.density.count"));
			sim.setSamplesDensityCount(samplesDensityCount);
			String densityType =props.getProperty("samples.density.type");
			// Any value other than exactly "INTERVAL", case included, selects RANDOM sampling; the
			// same rule applies to the capitation type below.
			sim.setTypeDensitySample(densityType.equals("INTERVAL")?LocalRun.TYPES.INTERVAL:LocalRun.TYPES.RANDOM);
			
			int samplesDensityMin =Integer.parseInt(props.getProperty("samples.density.min"));
			sim.setSamplesDensityMin(samplesDensityMin);
			
			int samplesDensityMax =Integer.parseInt(props.getProperty("samples.density.max"));
			sim.setSamplesDensityMax(samplesDensityMax);
			
			int samplesCapitationCount =Integer.parseInt(props.getProperty("samples.capitation.count"));
			sim.setSamplesCapitationCount(samplesCapitationCount);
			String capitationType =props.getProperty("samples.capitation.type");
			sim.setTypeCapitationSample(capitationType.equals("INTERVAL")?LocalRun.TYPES.INTERVAL:LocalRun.TYPES.RANDOM);
			double samplesCapitationMin =Double.parseDouble(props.getProperty("samples.capitation.min"));
			sim.setSamplesCapitationMin(samplesCapitationMin);
			
			double samplesCapitationMax =Double.parseDouble(props.getProperty("samples.capitation.max"));
			sim.setSamplesCapitationMax(samplesCapitationMax);

			// Built last, after all experiment settings have been applied to the run, and kept in
			// the field for runJob.
			this.props = fillConfigData();
			sim.setConf(this.props);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	private void runJob() throws GSimException, GSimEngineException 
	{
		// The transport mode is set on the factory before the core is created; testJob follows the
		// same steps with "local" mode.
		CoreFactory.setTransportationMode("remote");
		Core core = CoreFactory.getInstance().createCore();
		logger.debug("vor createBatchManager");
		core.createBatchManager(sim, props).start();
	}
	
	private void testJob() throws GSimException, GSimEngineException {
		CoreFactory.setTransportationMode("local");
		CoreFactory.getInstance().createCore().createBatchManager(sim, props)
				.start();
	}
	
	public static void main(String[] args) throws Exception {
		BatchClient job = new BatchClient();
		System.out.println("args.length:"+args.length);
		// Exactly one argument is taken as the host; any other count keeps the default host.
		if(args.length==1)
		{
			String hostAdr = args[0].trim();
			System.out.println("host:"+hostAdr);
			job.setHost(hostAdr);
		}
		
		job.initJob();

		job.runJob();
	}
	
}
