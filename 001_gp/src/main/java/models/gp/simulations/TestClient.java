/*
 * Command-line launcher that reads experiment parameters from a classpath properties file into a
 * LocalRun and builds engine settings from a second file. It then starts a batch manager in local
 * transportation mode. main and main9 both call initJob before runJob, and that order is required
 * because runJob uses the sim and props fields that initJob sets. Two further methods open a
 * Hibernate session, list every Condition or RT_Patient record, and print their fields.
 */
package models.gp.simulations;

import gsim.core.CoreFactory;
import gsim.core.GSimException;
import gsim.sim.engine.GSimEngineException;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import models.gp.common.HibernateUtil;
import models.gp.data.Condition;
import models.gp.data.ConditionTreatment;
import models.gp.data.RT_Patient;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestClient  {

    /**
     * Experiment parameters that initJob reads, loaded through BatchClient's class loader.
     */
    private final static String CONFIG_FILE = "conf/experiments.properties";

	private static Logger logger = Logger.getLogger(BatchClient.class);
    
    /**
     * Engine settings built by fillConfigData during initJob; runJob also hands them to the batch
     * manager.
     */
    private GSimProperties<String, Object> props;
    private String propsFile = "conf/conf.properties";

	/**
	 * Created and filled by initJob; runJob hands it to the batch manager.
	 */
	private LocalRun sim;
		
	/**
	 * Loads propsFile from the class loader and copies selected keys, each falling back to a
	 * default when absent, so only the stream loading itself must succeed. Values are stored as
	 * strings. Any exception is printed and then rethrown to initJob.
	 */
	private GSimProperties<String, Object> fillConfigData() throws Exception {
		
        ClassLoader cl = this.getClass().getClassLoader();

		GSimProperties<String, Object> config = null;
		
		try {
			InputStream stream = cl.getResourceAsStream(propsFile);
            Properties inputProps = new Properties();
            inputProps.load(stream);
            stream.close();
            config = new GSimProperties<String, Object>();

            config.put(GSimProperties.JNDICONTEXT, SetupUtils.createClientContextEnvironment());
            
            // Set to HSQL whatever the file says.
            config.put(GSimProperties.DB_MANAGER, "HSQL");
            config.put(GSimProperties.MAX_REWARD, inputProps.getProperty(GSimProperties.MAX_REWARD, "50"));
            config.put(GSimProperties.DB_HOST, inputProps.getProperty(GSimProperties.DB_HOST, "localhost"));
            config.put(GSimProperties.DB_NAME, inputProps.getProperty(GSimProperties.DB_NAME, "gsim"));
            config.put(GSimProperties.DB_USER, inputProps.getProperty(GSimProperties.DB_USER, "gsim"));
            config.put(GSimProperties.DB_PASSWORD, inputProps.getProperty(GSimProperties.DB_PASSWORD, ""));
            config.put(GSimProperties.ACTION_POLICY, inputProps.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
            config.put(GSimProperties.PARTITION_SIZE, inputProps.getProperty(GSimProperties.PARTITION_SIZE, "50"));
            config.put(GSimProperties.ENV_DELEGATES, inputProps.getProperty(GSimProperties.ENV_DELEGATES, "3"));
            config.put(GSimProperties.DB_CONNECTIONPOOL, inputProps.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
            
            logger.debug("DB: " + config.get(GSimProperties.DB_NAME));
            
            return config;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
	}
	
	/**
	 * Each required key is parsed directly. A missing numeric key passes null to the parser, which
	 * makes Integer.parseInt throw NumberFormatException and Double.parseDouble throw
	 * NullPointerException. The error is printed and rethrown, so the job does not start.
	 */
	private void initJob() throws Exception {
		sim = new LocalRun();
		Properties sumProps = new Properties();
        try{
            InputStream in = BatchClient.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            sumProps.load(in);
            in.close();

            int r = Integer.parseInt(sumProps.getProperty("runs"));
            sim.setRuns(r);

            int s = Integer.parseInt(sumProps.getProperty("steps"));
            sim.setSteps(s);
            
            int c = Integer.parseInt(sumProps.getProperty("patients.count"));
            sim.setPatientCount(c);

            double pa = Double.parseDouble(sumProps.getProperty("patients.alpha"));
            sim.setPatientAlpha(pa);

            double pb = Double.parseDouble(sumProps.getProperty("patients.beta"));
            sim.setPatientBeta(pb);

            double pc = Double.parseDouble(sumProps.getProperty("patients.gamma"));
            sim.setPatientGamma(pc);
            
            double da = Double.parseDouble(sumProps.getProperty("doctors.alpha"));
            sim.setDoctorAlpha(da);

            double db = Double.parseDouble(sumProps.getProperty("doctors.beta"));
            sim.setDoctorBeta(db);

            double dc = Double.parseDouble(sumProps.getProperty("doctors.gamma"));
            sim.setDoctorGamma(dc);
            
            
      
            int numbClose = Integer.parseInt(sumProps.getProperty("patients.closeNeighbourCount"));
            int numbRand = Integer.parseInt(sumProps.getProperty("patients.distantNeighbourCount"));
            sim.setCloseNeighbourCount(numbClose);
            sim.setDistantNeighbourCount(numbRand);

            // The only experiment key here with a default value.
            String prefix = sumProps.getProperty("prefix", "BR");
            sim.setPrefix(prefix);
            
            
            int cn = Integer.parseInt(sumProps.getProperty("conditions.count"));
            sim.setConditionCount(cn);
            
            // Weights are read from keys numbered from 1 but stored under map keys from 0. For
            // example, conditions.count=3 reads conditions.1.weight to conditions.3.weight into
            // keys 0, 1 and 2. The map is passed on only when the count is positive.
            HashMap<Integer, Double> cm = new HashMap<Integer, Double>(); 
            for (int i = 0; i<cn; i++) {
            	double d = Double.parseDouble(sumProps.getProperty("conditions."+String.valueOf(i+1)+".weight"));
            	cm.put(i, d);
            }
            if (cm.size() > 0) {
                sim.setCertaintyMap(cm);
            }

            double ratio = Double.parseDouble(sumProps.getProperty("effort.fraction"));
            sim.setEffortFeeFraction(ratio);
            
            int dcount = Integer.parseInt(sumProps.getProperty("samples.density.count"));
            sim.setSamplesDensityCount(dcount);

            String dtype = sumProps.getProperty("samples.density.type");
            // Only the exact, case-sensitive text INTERVAL selects INTERVAL; any other value gives
            // RANDOM, and a missing key throws on equals.
            sim.setTypeDensitySample(dtype.equals("INTERVAL") ? LocalRun.TYPES.INTERVAL : LocalRun.TYPES.RANDOM);
            
            int dmin = Integer.parseInt(sumProps.getProperty("samples.density.min"));
            sim.setSamplesDensityMin(dmin);
            int dmax = Integer.parseInt(sumProps.getProperty("samples.density.max"));
            sim.setSamplesDensityMax(dmax);

            
            int ccount = Integer.parseInt(sumProps.getProperty("samples.capitation.count"));
            sim.setSamplesCapitationCount(ccount);

            String ctype = sumProps.getProperty("samples.capitation.type");
            sim.setTypeCapitationSample(ctype.equals("INTERVAL") ? LocalRun.TYPES.INTERVAL : LocalRun.TYPES.RANDOM);
            

            // The capitation bounds are parsed as doubles, while the density bounds above are
            // ints.
            double cmin = Double.parseDouble(sumProps.getProperty("samples.capitation.min"));
            sim.setSamplesCapitationMin(cmin);

            double cmax = Double.parseDouble(sumProps.getProperty("samples.capitation.max"));
            sim.setSamplesCapitationMax(cmax);

            
    		// Engine settings are built only after every experiment key has parsed, then attached
    		// to the run.
    		this.props = fillConfigData();
            
            // set config data
            sim.setConf(props);
            
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }
	
	/**
	 * The transportation mode is set before the core is created, and it uses sim and props, which
	 * initJob must have set.
	 */
	private void runJob() throws GSimException, GSimEngineException {
        
		CoreFactory.setTransportationMode("local");
		
        CoreFactory.getInstance().createCore().createBatchManager(sim, this.props).start();
	}
	
	/**
	 * Does exactly what main does.
	 */
	public static void main9(String[] args) throws Exception {
		
		TestClient sim = new TestClient();
		sim.initJob();
		sim.runJob();
	}
	
	
	/**
	 * Runs an HQL query for all Condition entities in the session bound to the current context. It
	 * prints each condition's treatments while the transaction is still open, commits, and then
	 * prints how many conditions were found.
	 */
	public void testDataModel0() {
        
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		session.beginTransaction();
		
		
		List<Condition> list = session.createQuery("from models.gp.data.Condition").list();

		
		Iterator<Condition> iterator = list.iterator();
		while (iterator.hasNext()) {
			Condition f = iterator.next();
			
			for (ConditionTreatment t : f.getTreatments()) {
				System.out.println(t);
				System.out.println(t.getTreatmentName());
				System.out.println(t.getTreatment());
			}
		}
		
		session.getTransaction().commit();
		
		System.out.println(list.size());
	}
	
	/**
	 * Same pattern as testDataModel0 for RT_Patient. It prints each record's name, time, patient
	 * and the patient's alpha before the commit.
	 */
	public void testDataModel() {
        
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		session.beginTransaction();
		
		
		List<RT_Patient> list = session.createQuery("from models.gp.data.RT_Patient").list();

		
		Iterator<RT_Patient> iterator = list.iterator();
		while (iterator.hasNext()) {
			RT_Patient f = iterator.next();
			System.out.println(f.getName() + "," +f.getTime());
			System.out.println(f.getPatient());
			System.out.println(f.getPatient().getAlpha());
		}
		
		session.getTransaction().commit();
		
		System.out.println(list.size());
	}
	
	public static void main(String[] args) throws Exception {
		
		TestClient sim = new TestClient();
		sim.initJob();
		sim.runJob();
	}
	
	
}
