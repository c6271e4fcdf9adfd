package models.gp.doctor.actions;

import gsim.core.objects.ObjectInstanceIF;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jgap.FitnessFunction;
import org.jgap.IChromosome;

/**
 * Fitness function used by the GP to find the optimal estimates for running and adaption.
 * 
 */
public class OptConsultationsFitnessFunction extends FitnessFunction {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger
			.getLogger(OptConsultationsFitnessFunction.class);

	public static final int TARGET = 5000;
	public static final int MAX_BOUND = 4000;
	private HashMap<String, Double> weightMap;
	private HashMap<String, Double> countMap;
	private HashMap<String, Double> certaintyMap;
	private HashMap<String, Double> feeMap;
	private HashMap<String, Double> effortMap;
	private ObjectInstanceIF[] pattern;
	private double alpha;
	private double beta;
	private double gamma;
	private double listSize = 0;
	private double totalPatients = 0;
	private double capitationRate = 0;
	private double baseEffort;
	private double effortMax;

	public OptConsultationsFitnessFunction(double capitationRate,
			double totalPatients, HashMap<String, Double> effortMap,
			HashMap<String, Double> feeMap,
			HashMap<String, Double> certaintyMap,
			HashMap<String, Double> weightMap,
			HashMap<String, Double> countMap, double alpha, double beta,
			double gamma, double baseEffort, ObjectInstanceIF[] pattern,
			double effortMax, double listSize) {

		this.baseEffort = baseEffort;
		this.capitationRate = capitationRate;
		this.totalPatients = totalPatients;
		this.listSize = listSize;
		this.alpha = alpha;
		this.beta = beta;
		this.gamma = gamma;
		this.feeMap = feeMap;
		this.effortMap = effortMap;
		this.certaintyMap = certaintyMap;
		this.weightMap = weightMap;
		this.countMap = countMap;
		this.pattern = pattern;
		this.effortMax = effortMax;
	}

	/**
	 * The fitness function is the evaluation of the utility function which
	 * takes into account the expected effort, the expected income and the
	 * expected welfare.
	 */
	public double evaluate(IChromosome a_subject) {
		try {
			// n is per day, and the weekly totals multiply it by 7, so n=20 gives 140
			// consultations.
			int n = getGeneValue(a_subject, 0);
			for (int i = 0; i < pattern.length; i++) {
				double weight = getDoubleGeneValue(a_subject, i + 1);

				String name = pattern[i].getName();
				// This must run before the sums, which read each condition's weight from this
				// shared map. A condition in countMap with no weight fails unboxing, and the catch
				// then returns 0.
				weightMap.put(name, weight);
			}

			// Weekly capitation income: listSize 1040 and capitationRate 100 give 2000.
			double incomeCapitation = listSize / 52.0 * capitationRate;
			double sumExpectedFees = sumExpectedFees(n);
			double sumExpectedWelfare = sumExpectedWelfare(n);

			double fitness = UpdateUtility.utility(baseEffort * n * 7, alpha,
					(incomeCapitation + sumExpectedFees), beta,
					sumExpectedEffort(n), gamma, sumExpectedWelfare, (n * 7),
					effortMax);

			logger.debug("fit for n=" + n + ":" + fitness + ", utility was "
					+ fitness + "; n=" + n + ", fees=" + sumExpectedFees(n)
					+ ",effort=" + sumExpectedEffort(n) + ",welfare"
					+ sumExpectedWelfare(n) + ", eMax=" + effortMax
					+ ", list: " + listSize);
			return fitness;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Gets the double value (weight) from a gene representing a single disease
	 * cluster.
	 */
	public double getDoubleGeneValue(IChromosome a_subject, int index) {
		return ((Double) a_subject.getGene(index).getAllele()).doubleValue();
	}

	/**
	 * Gets the integer value (number of consultations) from the given gene.
	 */
	public int getGeneValue(IChromosome a_subject, int index) {
		return ((Integer) a_subject.getGene(index).getAllele()).intValue();
	}

	/**
	 * Sum the expected effort for the optimality function.
	 */
	private double sumExpectedEffort(double n) {
		double sum = 0;

		for (String condition : effortMap.keySet()) {
			if (countMap.containsKey(condition)) {
				// Weight times the condition's share of patients times weekly consultations times
				// per-condition effort.
				sum += weightMap.get(condition)
						* (countMap.get(condition) / totalPatients) * n
						* effortMap.get(condition) * 7;
			}
		}

		sum += (n * 7) * baseEffort;

		return sum;
	}

	/**
	 * Sum the expected fees for the optimality function.
	 */
	private double sumExpectedFees(double n) {
		double sum = 0;

		for (String condition : feeMap.keySet()) {
			if (countMap.containsKey(condition)) {
				sum += weightMap.get(condition)
						* (countMap.get(condition) / totalPatients) * n
						* feeMap.get(condition) * 7;
			}
		}

		return sum;
	}

	/**
	 * Sum the expected welfare for the optimality function.
	 */
	private double sumExpectedWelfare(double n) {
		double sum = 0;

		for (String condition : certaintyMap.keySet()) {
			if (countMap.containsKey(condition)) {
				double pf = countMap.get(condition) / totalPatients;
				double certainty = certaintyMap.get(condition);
				double weight = weightMap.get(condition);
				// Weights are clamped to 0..1 only here; the fee and effort sums use them
				// unclamped.
				if (weight > 1) {
					weight = 1;
				}
				if (weight < 0) {
					weight = 0;
				}
				// Distance from certainty: weight 0.6, certainty 0.9, share 0.1 and n 20 give
				// 0.3*0.1*140 = 4.2.
				sum += Math.abs(weight - certainty) * pf * n * 7;
			}
		}

		return sum;
	}
}
