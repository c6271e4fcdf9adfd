/*
 * Runs a parameter sweep of a gsim agent simulation with GP, patient, condition and insurer
 * agents. `execute` goes through every pair of a GP count sample and a capitation-rate sample. For
 * each pair it builds a definition environment from the definition file, populates and configures
 * it through `createEnv`/`initEnv`, and starts a scenario manager on it. Fees, efforts and
 * certainties are computed once per `execute` and shared through fields; `actualFees` is
 * recomputed for each capitation rate before the environment is built. A one-permit semaphore
 * makes the sweep run one simulation at a time: `execute` acquires it before each build, and the
 * `SL` listener releases it when that simulation finishes or crashes. All sampling settings must
 * be set through the setters before `execute` is called.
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
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * Holds the sweep settings and drives the runs; `execute` reads conditionCount, the sample counts,
 * bounds and types straight from these fields.
 */
public class LocalRun implements Executable {
    /**
     * INTERVAL spreads samples evenly from min to max by round index; RANDOM draws a fresh uniform
     * value every round and ignores the index.
     */
    public enum TYPES {
        INTERVAL, RANDOM
    }

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(LocalRun.class);
    /**
     * Fees for the current capitation round, equal to baseFees reduced by the rate;
     * `setupConditions` reads this field, so it must be set before `createEnv`.
     */
    private HashMap<Integer, Double> actualFees;
    /**
     * Keyed 0..conditionCount-1, taken from feeFile when it has enough lines, otherwise drawn
     * uniformly from 0 to 1.
     */
    private HashMap<Integer, Double> baseFees;
    private double capitationRate;
    /**
     * One value in [0,1] per condition index; a map given through `setCertaintyMap` is kept,
     * otherwise one is generated on the first `execute`.
     */
    private HashMap<Integer, Double> certainties;
    private int conditionCount;
    private GSimProperties<String, Object> conf;
    private double doctorAlpha;
    private double doctorBeta;
    private double doctorGamma;
    /**
     * Multiplier turning a base fee into a treatment effort; the default 1.0 makes each effort
     * equal to its fee.
     */
    private double effortFeeFraction = 1.0;
    private HashMap<Integer, Double> efforts;
    /**
     * One fee per line, read in order for condition indices 0, 1, 2 and so on.
     */
    private String feeFile = "conf/fees.txt";
    private String file = "conf/gp_rl.definition";
    /**
     * Written by the thread running `execute` (in `startSim`) and read from listener callbacks,
     * hence volatile.
     */
    private volatile ScenarioManager scenarioManager;
    private double patientAlpha;
    private double patientBeta;
    private int patientCount = 10;
    private double patientGamma;
    private int runs = 1;
    private int samplesCapitationCount;
    private double samplesCapitationMax;
    private double samplesCapitationMin;
    private int samplesDensityCount;
    private int samplesDensityMax;
    private int samplesDensityMin;
    /**
     * Single permit that serialises simulations; recreated at the start of every `execute`.
     */
    private Semaphore sema;
    /**
     * Number of steps handed to each scenario manager per run.
     */
    private int steps = 364;
    private TYPES typeCapitationSample;
    private TYPES typeDensitySample;
    /**
     * Passed to the network builder and also embedded in every environment name.
     */
    private int closeNeighbourCount = 5;

    private String prefix="";
    private  int distantNeighbourCount =1;

    public String getFeeFile() {

        return feeFile;
    }

    public void setFeeFile(String feeFile) {
        this.feeFile = feeFile;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getCloseNeighbourCount() {
        return closeNeighbourCount;
    }

    public void setCloseNeighbourCount(int closeNeighbourCount) {
        this.closeNeighbourCount = closeNeighbourCount;
    }

    public int getDistantNeighbourCount() {
        return distantNeighbourCount;
    }

    public void setDistantNeighbourCount(int distantNeighbourCount) {
        this.distantNeighbourCount = distantNeighbourCount;
    }

    /**
     * Nested sweep: the outer loop picks a GP count, the inner one a capitation rate. With 2
     * density samples and 3 capitation samples this gives six simulations, each started only after
     * the permit is free again. Base fees and efforts are rebuilt on every call; certainties only
     * when none exist.
     */
    public void execute() {
        this.sema = new Semaphore(1);
        if (this.certainties == null) {
            this.certainties = createCertainty(this.conditionCount);
        }
        this.baseFees = createFees(this.conditionCount, 0.0D, 1.0D);
        this.efforts = createEfforts(this.baseFees);
        for (int k = 0; k < this.samplesDensityCount; k++) {
            int density = getDoctorCount(k);
            for (int capCount = 0; capCount < this.samplesCapitationCount; capCount++) {
                double capRate = getCapitationRate(capCount);
                // Must run before `createEnv`, because `initEnv` passes this field to
                // `setupConditions`.
                this.actualFees = decreaseFees(capRate);

                    try {
                        // released by SL once the previous simulation has finished
                        this.sema.acquire();
                        // The current date in German short format becomes part of the environment
                        // name.
                        Date today = new Date(System.currentTimeMillis());
                        String d = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMANY).format(today);

                        // With prefix "a", 5 close neighbours, 3 GPs, rate 0.25 and 10 patients
                        // the name reads a-5_<date>_gp=3_cap=0.25_patients=10.
                        DefinitionEnvironment env = createEnv(prefix+"-"+closeNeighbourCount+"_"+d+ "_gp=" + density + "_cap=" + capRate + "_patients=" + this.patientCount, density, capRate);

                        // Returns once the scenario manager has started; the next loop iteration
                        // blocks in `acquire` until `SL` releases the permit.
                        this.scenarioManager = startSim(env);

                        env.destroy();
                    } catch (GSimDefException e) {
                        e.printStackTrace();
                        // On any failure no listener callback will release the permit, so it is
                        // released here; otherwise the next `acquire` would block forever.
                        this.sema.release();
                    } catch (GSimObjectException e) {
                        e.printStackTrace();
                        this.sema.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.sema.release();
                    }


            }
        }
    }

    /**
     * Puts every Consumer agent into a Display box at its location x/y, then links each to the
     * agents in its "network" objects, then adds GP agents in green under the first 15 characters
     * of their names. Any exception is printed and swallowed.
     */
    private void display(DefinitionEnvironment environment) {
        HashMap<String, Display.TestObject> objects = new HashMap<String, Display.TestObject>();
        try {
                // Create the box to display the objects in
                Display dbox = new Display(-0.5,0.0,2.0,1.0);
                for (AgentInstanceIF aiif : environment.getAgents("Consumer")) {
                    double x = aiif.getNumericalAttribute("location", "x");
                    double y = aiif.getNumericalAttribute("location", "y");
                    Display.TestObject object = dbox.addObject(aiif.getName(), null, x, y);
                    objects.put(aiif.getName(), object);
                }
                // The links are made in a second pass so that every neighbour is already in the
                // map before it is looked up.
                for (String agentName : objects.keySet()) {
                    AgentInstanceIF aiif = environment.getAgent(agentName);
                    Display.TestObject to = objects.get(agentName);

                       ObjectInstanceIF[] neighbours = aiif.getObjects("network");
                       for (ObjectInstanceIF o: neighbours) {
                           String instanceName = o.getName();
                           Display.TestObject neighbour = objects.get(instanceName);
                            to.add(instanceName, neighbour);
                       }
                }
                for (AgentInstanceIF aiif : environment.getAgents("GP")) {
                    double x = aiif.getNumericalAttribute("location", "x");
                    double y = aiif.getNumericalAttribute("location", "y");
                    Display.TestObject to = dbox.addObject(aiif.getName().substring(0,15), null, x, y);
                    to.getStyle().setBackgroundColor(Color.GREEN);

                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getCapitationRate() {
        return this.capitationRate;
    }

    public int getConditionCount() {
        return this.conditionCount;
    }

    public GSimProperties<String, Object> getConf() {
        return this.conf;
    }

    public double getDoctorAlpha() {
        return this.doctorAlpha;
    }

    public double getDoctorBeta() {
        return this.doctorBeta;
    }

    public double getDoctorGamma() {
        return this.doctorGamma;
    }

    public double getPatientAlpha() {
        return this.patientAlpha;
    }

    public double getPatientBeta() {
        return this.patientBeta;
    }

    public int getPatientCount() {
        return this.patientCount;
    }

    public double getPatientGamma() {
        return this.patientGamma;
    }

    public int getRuns() {
        return this.runs;
    }

    public int getSamplesCapitationCount() {
        return this.samplesCapitationCount;
    }

    public double getSamplesCapitationMax() {
        return this.samplesCapitationMax;
    }

    public double getSamplesCapitationMin() {
        return this.samplesCapitationMin;
    }

    public int getSamplesDensityCount() {
        return this.samplesDensityCount;
    }

    public int getSamplesDensityMax() {
        return this.samplesDensityMax;
    }

    public int getSamplesDensityMin() {
        return this.samplesDensityMin;
    }

    public int getSteps() {
        return this.steps;
    }

    public TYPES getTypeCapitationSample() {
        return this.typeCapitationSample;
    }

    public TYPES getTypeDensitySample() {
        return this.typeDensitySample;
    }

    public void setCapitationRate(double capitationRate) {
        this.capitationRate = capitationRate;
    }

    public void setCertaintyMap(HashMap<Integer, Double> certainties) {
        this.certainties = certainties;
    }

    public void setConditionCount(int conditionCount) {
        this.conditionCount = conditionCount;
    }

    public void setConf(GSimProperties<String, Object> conf) {
        this.conf = conf;
    }

    public void setDoctorAlpha(double doctorAlpha) {
        this.doctorAlpha = doctorAlpha;
    }

    public void setDoctorBeta(double doctorBeta) {
        this.doctorBeta = doctorBeta;
    }

    public void setDoctorGamma(double doctorGamma) {
        this.doctorGamma = doctorGamma;
    }

    public void setEffortFeeFraction(double effortFeeFraction) {
        this.effortFeeFraction = effortFeeFraction;
    }

    public void setPatientAlpha(double patientAlpha) {
        this.patientAlpha = patientAlpha;
    }

    public void setPatientBeta(double patientBeta) {
        this.patientBeta = patientBeta;
    }

    public void setPatientCount(int patientCount) {
        this.patientCount = patientCount;
    }

    public void setPatientGamma(double patientGamma) {
        this.patientGamma = patientGamma;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public void setSamplesCapitationCount(int samplesCapitationCount) {
        this.samplesCapitationCount = samplesCapitationCount;
    }

    public void setSamplesCapitationMax(double samplesCapitationMax) {
        this.samplesCapitationMax = samplesCapitationMax;
    }

    public void setSamplesCapitationMin(double samplesCapitationMin) {
        this.samplesCapitationMin = samplesCapitationMin;
    }

    public void setSamplesDensityCount(int samplesDensityCount) {
        this.samplesDensityCount = samplesDensityCount;
    }

    public void setSamplesDensityMax(int samplesDensityMax) {
        this.samplesDensityMax = samplesDensityMax;
    }

    public void setSamplesDensityMin(int samplesDensityMin) {
        this.samplesDensityMin = samplesDensityMin;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTypeCapitationSample(TYPES typeCapitationSample) {
        this.typeCapitationSample = typeCapitationSample;
    }

    public void setTypeDensitySample(TYPES typeDensitySample) {
        this.typeDensitySample = typeDensitySample;
    }

    /**
     * Writes the rate into the first Insurer agent, so `initEnv` must already have created the
     * insurer.
     */
    private void applyCapitationRate(DefinitionEnvironment env, double capitationRate)
            throws GSimDefException, GSimObjectException {
        AgentInstanceIF[] ins = env.getAgents("Insurer");
        ins[0].setNumericalAttributeValue("properties", "capitation-rate", capitationRate);
    }

    /**
     * Draws one value per index from the Colt static uniform generator in the range 0 to 1.
     */
    private HashMap<Integer, Double> createCertainty(int conditionCount) {
        HashMap<Integer, Double> certainties = new HashMap<>();
        for (int i = 0; i < conditionCount; i++) {
            double certainty = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);
            certainties.put(i, certainty);
        }
        return certainties;
    }

    /**
     * Relies on the keys running 0..size-1; a fee of 0.4 with a fraction of 0.5 gives an effort of
     * 0.2.
     */
    private HashMap<Integer, Double> createEfforts(HashMap<Integer, Double> fees) {
        HashMap<Integer, Double> efforts = new HashMap<>();
        for (int i = 0; i < fees.size(); i++) {
            double effort = fees.get(i) * this.effortFeeFraction;
            efforts.put(i, effort);
        }
        return efforts;
    }

    /**
     * Order: base environment, GP utility parameters, patient class defaults, the capitation rate
     * on the insurer, then the patient overlay network. Each timed phase is logged in seconds, so
     * 2500 ms is logged as 2.5.
     */
    private DefinitionEnvironment createEnv(String envName, int gpCount, double capitationRate)
            throws Exception, GSimDefException, GSimObjectException {
        long dur = System.currentTimeMillis();
        DefinitionEnvironment env = initEnv(envName, gpCount);
        dur = System.currentTimeMillis() - dur;
        double duration = dur / 1000.0D;
        logger.info("Duration initEnv: " + duration + " seconds.");

        setupGPUtilityFunction(env);

        dur = System.currentTimeMillis();
        setupPatientUtilityFunction(env);
        dur = System.currentTimeMillis() - dur;
        duration = dur / 1000.0D;
        logger.info("Duration setupPatientUtilityFunction: " + duration + " seconds.");
        applyCapitationRate(env, capitationRate);
        dur = System.currentTimeMillis();
        NetworkBuilder nb = new NetworkBuilder();
        nb.createPatientOverlayNetworkInMemory(env, getCloseNeighbourCount(), getDistantNeighbourCount());
        dur = System.currentTimeMillis() - dur;
        duration = dur / 1000.0D;
        logger.info("Duration createPatientOverlayNetwork: " + duration + " seconds.");
        return env;
    }

    /**
     * Fees from the file win; only when `readFeesFromFile` returns null are uniform fees drawn
     * between from and to.
     */
    private HashMap<Integer, Double> createFees(int conditionCount, double from, double to) {
        HashMap<Integer, Double> fees = readFeesFromFile(conditionCount);
        if (fees != null) {
            return fees;
        }
        fees = new HashMap<>();
        for (int i = 0; i < conditionCount; i++) {
            double fee = Uniform.staticNextDoubleFromTo(from, to);
            fees.put(i, fee);
        }
        return fees;
    }

    /**
     * Parses up to count lines as doubles, keyed by line index, and ignores any further lines.
     * With count 3, a file of five lines gives its first three values, and a file of two lines
     * gives null. A missing file or a line that is not a number is logged as a warning and also
     * gives null.
     */
    private HashMap<Integer, Double> readFeesFromFile(int count) {
        try {
            HashMap<Integer, Double> fees = new HashMap<>();
            int counter = 0;
            String zeile = null;
            FileInputStream fis = new FileInputStream(this.feeFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            while (((zeile = reader.readLine()) != null) && (counter < count)) {
                double fee = Double.parseDouble(zeile);
                fees.put(counter, fee);
                counter++;
            }
            reader.close();
            if (count != counter) {
                return null;
            }
            return fees;
        } catch (Exception ex) {
            logger.warn("Warning", ex);
        }
        return null;
    }

    /**
     * Each fee becomes fee*(1-capRate): base 0.8 at rate 0.25 gives 0.6, and a rate of 1 gives 0.
     * `baseFees` must hold every index below conditionCount.
     */
    private HashMap<Integer, Double> decreaseFees(double capRate) {
        HashMap<Integer, Double> fees = new HashMap<>();
        for (int i = 0; i < this.conditionCount; i++) {
            double value = this.baseFees.get(i);
            fees.put(i, value - value * capRate);
        }
        return fees;
    }

    /**
     * Sends several DELETE statements in one `executeUpdate` over a connection from the Postgres
     * manager; any error is logged and not rethrown.
     */
    private void deleteOldData() {
        Connection connection = null;
        try {
            connection = DatabaseManagerPostgres.getInstance().getConnection("db-host.example", "gp", "gsim", "PASSWORD");

            Statement stmt = connection.createStatement();
            stmt.executeUpdate(
                    "Delete from service_conditions; Delete from treatable_conditions;" + "Delete from service_conditions; Delete from gps; delete from patients;delete from doctors_runtime;delete from patients_runtime;delete from globals; delete from treatment_patterns");
            stmt.close();
            DatabaseManagerPostgres.getInstance().releaseConnection("db-host.example", connection);
        } catch (Exception e) {
            logger.error("Error", e);
        }
    }

    /**
     * A single sample always yields the minimum. INTERVAL with min 0, max 0.5 and 3 samples gives
     * step 0.25, so rates 0, 0.25 and 0.5. When more than one sample is requested,
     * typeCapitationSample must be set.
     */
    private double getCapitationRate(int capRound) {
        double rate = 0.0D;
        if (this.samplesCapitationCount == 1) {
            return this.samplesCapitationMin;
        }
        if (this.typeCapitationSample.equals(TYPES.INTERVAL)) {
            double step = (this.samplesCapitationMax - this.samplesCapitationMin) /
                    (this.samplesCapitationCount - 1.0D);
            rate = this.samplesCapitationMin + step * capRound;
        } else {
            rate = Uniform.staticNextDoubleFromTo(this.samplesCapitationMin, this.samplesCapitationMax);
        }
        return rate;
    }

    /**
     * Integer division: min 10, max 25 and 3 samples give step 15/2 = 7, so counts 10, 17 and 24.
     * RANDOM uses Colt's `staticNextIntFromTo`, which includes both bounds. A single sample yields
     * the minimum.
     */
    private int getDoctorCount(int density) {
        int count = 0;
        if (this.samplesDensityCount == 1) {
            return this.samplesDensityMin;
        }
        if (this.typeDensitySample.equals(TYPES.INTERVAL)) {
            int step = (this.samplesDensityMax - this.samplesDensityMin) /
                    (this.samplesDensityCount - 1);
            count = this.samplesDensityMin + step * density;
        } else {
            count = Uniform.staticNextIntFromTo(this.samplesDensityMin, this.samplesDensityMax);
        }
        return count;
    }

    /**
     * Builds the environment in local transport mode from the definition file and conf. It creates
     * patientCount Patient agents and gpCount Innovator agents and places the GP agents at random.
     * Conditions come next, because `setMaximumEffort` reads their certainty and effort and
     * `setupPatients` reads the Condition instances. Last comes a single Insurer holding every
     * Treatment object.
     */
    private DefinitionEnvironment initEnv(String envName, int gpCount) throws Exception {
        try {
            CoreFactory.setTransportationMode("local");
            FileInputStream fis = new FileInputStream(file);
            DefinitionEnvironment env = CoreFactory.getInstance().createCore().create(envName, fis, getConf());
            fis.close();
            AgentClassIF aci = env.getAgentClass("Patient");
            long dur = System.currentTimeMillis();
            env.instanciateAgents(aci, "patient", 4, 0.0D, getPatientCount());
            dur = System.currentTimeMillis() - dur;
            double duration = dur / 1000.0D;
            logger.info("Create patients seconds: " + duration);
            AgentClassIF innovatorClass = env.getAgentClass("Innovator");
            env.instanciateAgents(innovatorClass, "Innovator", 4, 0.0D, gpCount);
            dur = System.currentTimeMillis();
            randomiseLocations(env, "GP");
            dur = System.currentTimeMillis() - dur;
            duration = dur / 1000.0D;
            logger.info("Radomise " + gpCount + " doctors seconds: " + duration);
            // The GP-Base agents must exist at this point, because `setupConditions` adds each
            // condition to their treatment-pattern.
            setupConditions(env, this.certainties, this.actualFees, this.efforts);
            setMaximumEffort(env, innovatorClass);
            dur = System.currentTimeMillis();
            setupPatients(env);
            dur = System.currentTimeMillis() - dur;
            duration = dur / 1000.0D;
            logger.info("Setup patients seconds: " + duration);
            AgentClassIF insurerClass = env.getAgentClass("Insurer");
            AgentInstanceIF insurer = env.instanciateAgent(insurerClass, "Insurer");
            for (ObjectInstanceIF treatment : env.getObjects("Treatment")) insurer.addOrSetObject("treatments", treatment);
            return env;
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so that `execute` reaches its catch and releases the permit.
            throw e;
        }
    }

    /**
     * Gives each agent of the class a uniform x and y in the range 0 to 1, looking agents up by
     * name, and logs the time taken for the name query and for the updates.
     */
    private void randomiseLocations(DefinitionEnvironment env, String agentClassName)
            throws GSimDefException, GSimObjectException {
        long dur = System.currentTimeMillis();
        String[] names = env.getAgentNames(agentClassName);
        dur = System.currentTimeMillis() - dur;
        double duration = dur / 1000.0D;
        logger.info("Get " + names.length + " agent names for class " + agentClassName + ":" + duration + " seconds.");
        dur = System.currentTimeMillis();
        for (String name : names) {
            AgentInstanceIF aiif = env.getAgent(name);

            double x = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);
            double y = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);

            aiif.setNumericalAttributeValue("location", "x", x);
            aiif.setNumericalAttributeValue("location", "y", y);
        }
        dur = System.currentTimeMillis() - dur;
        duration = dur / 1000.0D;
        logger.info("Modify agents for class " + agentClassName + ":" + duration + " seconds.");
    }

    /**
     * Same placement as `randomiseLocations`, but it iterates over the agent array returned by
     * `getAgents` and does no timing.
     */
    private void randomiseLocationsOLD(DefinitionEnvironment env, String agentClassName)
            throws GSimDefException, GSimObjectException {
        AgentInstanceIF[] agents = env.getAgents(agentClassName);

        for (AgentInstanceIF aiif : agents) {
            double x = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);
            double y = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);

            aiif.setNumericalAttributeValue("location", "x", x);
            aiif.setNumericalAttributeValue("location", "y", y);
        }
    }

    /**
     * Reads the second filler of standard-effort and appointment-limit as numbers. Each
     * condition's certainty is raised by 20% and capped at 1 (0.5 becomes 0.6, 0.9 becomes 1.08
     * and then 1.0) and weights that condition's effort. Standard effort 1, limit 10 and an
     * average weighted effort of 0.5 give 7*1*10 + 7*10*0.5 = 105. With no conditions, 0.0/0 makes
     * the average NaN.
     */
    private void setMaximumEffort(DefinitionEnvironment env, AgentClassIF agentClass)
            throws GSimObjectException, GSimDefException {
        double standardEffort = Double.valueOf(
                agentClass.getAttribute("internal-state", "standard-effort").getFillers()[1]);

        double appointmentLimit = Double.valueOf(agentClass.getAttribute("properties", "appointment-limit")
                .getFillers()[1]);

        ObjectInstanceIF[] allConditions = env.getObjects("Treateable-condition");
        double conditionCount = allConditions.length;
        double conditionEffort = 0.0D;
        for (ObjectInstanceIF oiif : allConditions) {
            double effort = 0.0D;
            double expansionFactor = 0.2D;
            double frequency = oiif.getNumericalAttribute("list", "certainty");
            double expandedFrequency = frequency + frequency * expansionFactor;
            if (expandedFrequency <= 1.0D)
                effort = expandedFrequency;
            else {
                effort = 1.0D;
            }
            double treatmentEffort = oiif.getNumericalAttribute("list", "effort");
            conditionEffort += treatmentEffort * effort;
        }
        double averageConditionEffort = conditionEffort / conditionCount;

        double weeklyMaxEffort = 7.0D * standardEffort * appointmentLimit +
                7.0D * appointmentLimit * averageConditionEffort;
        logger.debug("Calculated expected effort of " + weeklyMaxEffort);
        // Stored as the agent class's default value, as a string.
        agentClass.setDefaultAttributeValue("properties", "effort-max", String.valueOf(weeklyMaxEffort));
    }

    /**
     * Creates one Treateable-condition per certainty index, so the condition count follows the
     * certainty map rather than conditionCount. The fees and efforts maps need an entry for every
     * such index. Each condition is flagged referable and treatable, gets its certainty and
     * effort, and names a Treatment object "Treatment for treatable-condition-i" that carries the
     * fee.
     */
    private void setupConditions(DefinitionEnvironment env,
                                  HashMap<Integer, Double> certainties,
                                  HashMap<Integer, Double> fees,
                                  HashMap<Integer, Double> efforts) throws Exception {
        ObjectClassIF treateableClass = env.getObjectClass("Treateable-condition");

        for (int i = 0; i < certainties.size(); i++) {
            ObjectInstanceIF tc = env.createObjectInstance("treatable-condition-" + i, treateableClass);

            int referable = 1;
            int treateable = 1;

            tc.setStringAttributeValue("list", "name", "treatable-condition-" + i);
            tc.setNumericalAttributeValue("list", "referable", referable);
            tc.setNumericalAttributeValue("list", "treateable", treateable);

            String treatment = "Treatment for " + tc.getName();



            tc.setNumericalAttributeValue("list", "certainty", certainties.get(i));

            tc.setSetAttributeValues("list", "treatments", new String[] {treatment});

            ObjectInstanceIF t = env.createObjectInstance(treatment, env.getObjectClass("Treatment"));

            double fee = fees.get(i);
            double effort = efforts.get(i);

            t.setNumericalAttributeValue("list", "fee", fee);
            tc.setNumericalAttributeValue("list", "effort", effort);

            // Queried again for every condition; every GP-Base agent ends up with every condition
            // in its treatment-pattern.
            AgentInstanceIF[] gps = env.getAgents("GP-Base");
            for (AgentInstanceIF aiif : gps) {
                aiif.addOrSetObject("treatment-pattern", tc);
            }
        }
    }

    /**
     * Sets alpha, beta and gamma as instance values on every GP agent that already exists.
     */
    private void setupGPUtilityFunction(DefinitionEnvironment env)
            throws GSimDefException, GSimObjectException {
        AgentInstanceIF[] gpAgents = env.getAgents("GP");

        for (AgentInstanceIF aiif : gpAgents) {
            aiif.setNumericalAttributeValue("properties", "alpha", this.doctorAlpha);
            aiif.setNumericalAttributeValue("properties", "beta", this.doctorBeta);
            aiif.setNumericalAttributeValue("properties", "gamma", this.doctorGamma);
        }
    }

    /**
     * Works below the DefinitionEnvironment API, so env must be an AbstractEnv or the cast fails.
     * Each patient gets a uniform location in the range 0 to 1 and every Condition instance as a
     * known condition. The modified agent is then stored back through `setAgent`.
     */
    private void setupPatients(DefinitionEnvironment env) throws GSimDefException, GSimObjectException {
        String agentClassName = "Patient";
        long dur = System.currentTimeMillis();
        String[] names = env.getAgentNames(agentClassName);
        dur = System.currentTimeMillis() - dur;
        double duration = dur / 1000.0D;
        logger.info("Get " + names.length + " agent names for class " + agentClassName + ":" + duration + " seconds.");

        EnvironmentIF internalEnv = ((AbstractEnv) env).getComplicatedInterface();

        List<Instance> conditions = internalEnv.getAllInstancesOfClass(internalEnv.getObjectSubClass("Condition"));
        dur = System.currentTimeMillis();
        for (String name : names) {
            GenericAgent agent = internalEnv.getAgent(name);
            double x = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);
            double y = Uniform.staticNextDoubleFromTo(0.0D, 1.0D);

            NumericalAttribute xnum = (NumericalAttribute) agent.getAttribute("location", "x");
            xnum.setValue(x);
            NumericalAttribute ynum = (NumericalAttribute) agent.getAttribute("location", "y");
            ynum.setValue(y);
            // The attribute objects are set back on the agent after their values have changed.
            agent.setAttribute("location", xnum);
            agent.setAttribute("location", ynum);

            for (Instance i : conditions) {
                agent.addChildInstance("known-conditions", i);
            }
            internalEnv.setAgent(agent);
        }
        dur = System.currentTimeMillis() - dur;
        duration = dur / 1000.0D;
        logger.info("Setup patients for class " + agentClassName + ":" + duration + " seconds.");
    }

    /**
     * Changes the Patient class defaults, as strings; each attribute is fetched, given a new
     * default and set back on the class.
     */
    private void setupPatientUtilityFunction(DefinitionEnvironment env)
            throws GSimDefException, GSimObjectException {
        AgentClassIF patientClass = env.getAgentClass("Patient");
        DomainAttribute tmp = patientClass.getAttribute("properties", "alpha");
        tmp.setDefault(String.valueOf(this.patientAlpha));
        patientClass.setAttribute("properties", tmp);

        tmp = patientClass.getAttribute("properties", "beta");
        tmp.setDefault(String.valueOf(this.patientBeta));
        patientClass.setAttribute("properties", tmp);

        tmp = patientClass.getAttribute("properties", "gamma");
        tmp.setDefault(String.valueOf(this.patientGamma));
        patientClass.setAttribute("properties", tmp);
    }

    /**
     * Creates a scenario manager for steps and runs, registers `SL` and starts it without waiting
     * for the simulation to end.
     */
    private ScenarioManager startSim(DefinitionEnvironment env) throws GSimException {


        CoreFactory.setTransportationMode("local");

        ScenarioManager sm = CoreFactory.getInstance().createCore().createScenarioManager(env, getConf(), this.steps,                 this.runs);

        sm.registerSimulationListener(new SL());
        // Stored before `start` so that `SL.simulationFinished` can reach this manager and shut it
        // down.
        this.scenarioManager = sm;
        sm.start();

        return sm;
    }

    /**
     * Ties simulation completion to the semaphore: a crash or a finish releases the permit, step
     * events are logged, and the other callbacks do nothing.
     */
    private class SL implements ScenarioListener {
        public void instanceCancelled(String label) {
        }

        public void instanceFinished(String label) {
        }

        public void instanceStep(String label, int stepNumber) {
            logger.info("Instance uid " + label + ", step " + stepNumber);
        }

        public void simulationCrashed(String label) {
            sema.release();
        }

        /**
         * A failed shutdown is only logged, so the release below is still reached and the sweep
         * continues.
         */
        public void simulationFinished(String label) {
            logger.info("Simulation finished " + label);
            try {
                if (scenarioManager != null) {
                    scenarioManager.shutdown();
                }
            } catch (Exception e) {
                logger.warn("Error during ScenarioManager shutdown ", e);
            }
            sema.release();
        }

        public void simulationRestarted(String label) {
        }
    }
}
