/*
 * Genetic search with JGAP for the best number of consultations (appointment-limit) and one weight
 * per treatment pattern. findOpt reads the doctor's properties and internal state, then builds
 * count, effort, certainty, weight and fee maps keyed by treatment-pattern name. These feed
 * OptConsultationsFitnessFunction, which evolves a population of 100 for 20 generations. The
 * fittest chromosome's first gene becomes optimalConsultations, and each later gene becomes the
 * weight of the pattern at the same position. Callers read the results through the two getters
 * after findOpt returns.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.IChromosome;
import org.jgap.impl.BestChromosomesSelector;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;
import org.jgap.impl.IntegerGene;

/**
 * Optimises the number of consultations per day (appointment-limit) parameter.
 */
public class OptConsultations {

	/**
	 * Fixed search budget: 20 evolve calls on a population of 100.
	 */
	private static final int MAX_ALLOWED_EVOLUTIONS = 20;
	private static final int POP_SIZE = 100;
	/**
	 * These bounds are filled only by the one-argument findOpt. The three-argument form uses its
	 * own min and max.
	 */
	private int appointmentMin, appointmentMax;
	/**
	 * Stays 0 until a run completes. An early return or a failed run keeps the previous value.
	 */
	private int optimalConsultations;
	/**
	 * Never cleared between runs: each run overwrites the weights of the names it sees and leaves
	 * other entries in place.
	 */
	private HashMap<String,Double> optimalWeights = new HashMap<String, Double>();

	private static Logger logger = Logger.getLogger(OptConsultations.class);  
	
	public void findOpt(AgentInstanceIF agentInst){
		try {
			
			// Both ends of the appointment-limit interval are truncated to int, so 4.7 becomes 4.
			this.appointmentMin = (int) agentInst.getIntervalAttributeFrom("properties", "appointment-limit");
			this.appointmentMax = (int) agentInst.getIntervalAttributeTo("properties", "appointment-limit");
			
			findOpt(agentInst, appointmentMin, appointmentMax);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void findOpt(AgentInstanceIF agentInst,int min, int max){
		try {
			Configuration conf = new DefaultConfiguration();
			// The default selectors are replaced by a best-chromosome selector that keeps 95% of
			// the candidates and allows duplicate chromosomes.
			conf.removeNaturalSelectors(true);

			BestChromosomesSelector bestChromsSelector =new BestChromosomesSelector(conf, 0.95);
			bestChromsSelector.setDoubletteChromosomesAllowed(true);
			conf.addNaturalSelector(bestChromsSelector, true);
			Configuration.reset();
			// The fittest individual always survives a generation, while the population size may
			// drift from 100.
			conf.setPreservFittestIndividual(true);
			conf.setKeepPopulationSizeConstant(false);

			double c = agentInst.getNumericalAttribute("properties", "capitation-rate");
			// alpha, beta and gamma reach the fitness function as z_min, z_max and z_fix.
			double z_min = agentInst.getNumericalAttribute("properties", "alpha");
			double z_max = agentInst.getNumericalAttribute("properties", "beta");
			double z_fix = agentInst.getNumericalAttribute("properties", "gamma");

			HashMap<String, Double> allCounts = extractCountMap(agentInst.getObjects("historical-appointments"));
			// With no historical appointments there is nothing to score, so the run stops here and
			// earlier results stay as they were.
			if(allCounts.isEmpty())
				return;

			//Extract values from treatment-pattern object list
			ObjectInstanceIF[] tp = agentInst.getObjects("treatment-pattern");
			HashMap<String,Double> allEffort = extractEffortMap(tp);
			HashMap<String,Double> allCert = extractCertaintyMap(tp);
			HashMap<String,Double> allQ = extractWeightMap(tp);
			// Fees are looked up through each pattern's first treatment but keyed by pattern name,
			// matching the other maps.
			HashMap<String,Double> feeMap = extractFeeMap(agentInst.getObjects("treatments"), tp);

			double total_p = agentInst.getNumericalAttribute("internal-state", "total-consultations");
			
			double effort_max = agentInst.getNumericalAttribute("properties", "effort-max");
			
			double c_e = agentInst.getNumericalAttribute("internal-state", "standard-effort");
			
			// The patient count is passed as the preferred production level.
			double preferred_prod = agentInst.getObjects("patients").length;
			
			//This is the fitness function
			OptConsultationsFitnessFunction myFunc = new OptConsultationsFitnessFunction(c, total_p, allEffort, feeMap, allCert, allQ, allCounts, z_min, z_max, z_fix,c_e,tp, effort_max, preferred_prod);
			conf.setFitnessFunction(myFunc);


			// First gene is the number of consultations.
			//=====================
			ArrayList geneList = new ArrayList(); 
			// Gene 0 is the consultation count, an integer within [min, max].
			geneList.add(new IntegerGene(conf, min, max)); 

			// Remaining genes are the Q parameter: one per treatment pattern
			//=====================
			int conditionsNum = tp.length;
			for(int i=0;i<conditionsNum;i++) {
				ObjectInstanceIF cond = tp[i];
				double mid = cond.getNumericalAttribute("list", "certainty");
				double certainty_min =  0.0d;
				double certainty_max =  0.0d;
				
				// Each weight gene ranges over the pattern's certainty ±20%, clamped to [0, 1].
				// Example: 0.9 gives [0.72, 1.08], which is clamped to [0.72, 1.0]. A certainty of
				// 0 gives the range [0, 0].
				double prec = 0.2d; 
				certainty_min = mid - mid*prec;
				certainty_max = mid + mid*prec;
				if(certainty_min<0) certainty_min=0;
				if(certainty_max>1.0) certainty_max=1.0;
				geneList.add(new DoubleGene(conf, certainty_min, certainty_max));
			}

			// Convert the List to an array
			//=====================
			Gene[] geneArray = new Gene[geneList.size()];
			geneList.toArray(geneArray);

			//Create a sample chromosome
			//=====================
			conf.setSampleChromosome(new Chromosome(conf, geneArray) );
			//Set the population size
			//=====================
			conf.setPopulationSize(POP_SIZE);

			//Generate random initial population
			//=====================
			try {
				// The initial population of 100 chromosomes is drawn at random within each gene's
				// range.
				Genotype myGenotype = Genotype.randomInitialGenotype(conf);

				//evolve
				for (int i = 0; i < MAX_ALLOWED_EVOLUTIONS; i++) {  
					myGenotype.evolve();
				}

				//Select the best chromosome 
				IChromosome solution = myGenotype.getFittestChromosome();  
				logger.debug("The result solution has a fitness value of "+solution.getFitnessValue());

				//n
				int newconsultNumber = (Integer)solution.getGene(0).getAllele();  
				this.optimalConsultations = newconsultNumber;
			

				//Q_i
				for(int i=1;i<solution.getGenes().length;i++) {
					// Gene i maps to tp[i-1] because gene 0 holds the consultation count.
					ObjectInstanceIF tpattern = tp[i-1];
					double cert = ((Double)solution.getGene(i).getAllele()).doubleValue();
					String condName = tpattern.getName();
					logger.debug("Weight for condition "+condName+":"+cert);
				
					this.optimalWeights.put(condName, cert);
					
				}


				logger.debug("n="+newconsultNumber);

			} catch (Exception e) {
				// A failure during evolution is printed, and any fields already set in this run
				// keep their new values.
				e.printStackTrace();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public int getOptimalConsultationsPerDay(){
		return this.optimalConsultations;
	}
	
	/**
	 * Returns the live map, so changes made by the caller show up in later reads and runs.
	 */
	public HashMap<String, Double> getOptimalWeights(){
		return this.optimalWeights;
	}

	private HashMap<String, Double> extractCertaintyMap(
			ObjectInstanceIF[] tp) throws GSimObjectException {
		return extractFromTreatmentPatternList(tp, "certainty");
	}
	private HashMap<String, Double> extractEffortMap(
			ObjectInstanceIF[] tp) throws GSimObjectException {
		return extractFromTreatmentPatternList(tp, "effort");
	}


	private HashMap<String, Double> extractWeightMap(
			ObjectInstanceIF[] tp) throws GSimObjectException {
		return extractFromTreatmentPatternList(tp, "weight");
	}
	private HashMap<String, Double> extractCountMap(
			ObjectInstanceIF[] historical) throws GSimObjectException {

		// Counts appointments by their first listed condition. Example: conditions A, A, B give
		// {A: 2.0, B: 1.0}.
		HashMap<String, Double> gm = new HashMap<String, Double>();
		for (ObjectInstanceIF obj : historical) {
			String cond = obj.getSetAttributeValues("list", "conditions")[0];
			double count = 0.0d;
			if(gm.containsKey(cond))
				count = gm.get(cond);

			gm.put(cond, count+1);
		}
		
		return gm;
	}
	
	private HashMap<String, Double> extractFromTreatmentPatternList(
			ObjectInstanceIF[] tp, String attrType) throws GSimObjectException {

		// Maps each pattern name to the named numeric attribute. If two patterns share a name, the
		// later value wins.
		HashMap<String, Double> gm = new HashMap<String, Double>();
		for (ObjectInstanceIF tpObj : tp) {
			double value = tpObj.getNumericalAttribute("list", attrType);
			String cond = tpObj.getName();
			gm.put(cond, value);
		}
		
		return gm;
	}

	/**
	 * Map: Disease -> Fee
	 * @param tlist treatment objects
	 * @param tp treatment-pattern objects
	 * @return Map: Disease -> Fee
	 * @throws GSimObjectException 
	 */
	private HashMap<String, Double> extractFeeMap(
			ObjectInstanceIF[] tlist, ObjectInstanceIF[] tp) throws GSimObjectException {

		HashMap<String, Double> gm = new HashMap<String, Double>();
		
		// For each pattern, every treatment whose name equals the pattern's first treatment writes
		// its fee. A pattern with no matching treatment gets no entry, and when several treatments
		// match, the last one wins.
		for (ObjectInstanceIF tpObj : tp) {
			for(ObjectInstanceIF tObj : tlist){
				if(tObj.getName().equals(tpObj.getSetAttributeValues("list", "treatments")[0])){
					double fee = tObj.getNumericalAttribute("list", "fee");
					String cond = tpObj.getName();
					gm.put(cond, fee);
				}
			}
			
		}
		
		return gm;
	}


}
