/*
 * Computes the GP's period utility from accumulated income, effort and welfare, and stores it as
 * "utility". UTIL_TYPE chooses between the Cobb-Douglas and linear forms. It then derives a linear
 * utility for each "income-<code>" attribute from the matching "actual-treatments" entry. Finally
 * it copies "actual-treatments" into "actual-treatments-statistics" and empties it. It must
 * therefore run after the period's consultations and payment have filled those values.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class UpdateUtility extends SimAction {
	public static final String COBB_DOUGLAS = "CD";
	public static final String LINEAR = "linear";
	/**
	 * This is a mutable static switch shared by all instances. Any value other than "CD" selects
	 * the linear form.
	 */
	public static String UTIL_TYPE = COBB_DOUGLAS;
    private static Logger logger = Logger.getLogger(UpdateUtility.class);
	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {
			logger.debug("update utility0");
			AgentInstanceIF agentIF = super.getContext().getAgentIF();
			double totalIncome = agentIF.getNumericalAttribute("internal-state", "total-income");
			double totalEffort = agentIF.getNumericalAttribute("internal-state", "total-effort");
			double totalWelfare = agentIF.getNumericalAttribute("internal-state", "total-welfare");
			double alpha = agentIF.getNumericalAttribute("properties", "alpha");
			double beta = agentIF.getNumericalAttribute("properties", "beta");
			double gamma = agentIF.getNumericalAttribute("properties", "gamma");
			double effortMax = agentIF.getNumericalAttribute("properties", "effort-max");
			double standardEffort = agentIF.getNumericalAttribute("internal-state", "standard-effort");
			double totalDecisions = agentIF.getNumericalAttribute("internal-state", "total-decisions");
			// Standard effort per decision is scaled to the whole period. For example, 2 per
			// decision over 10 decisions gives 20.
			double standardEffortTotal = standardEffort * totalDecisions;

			
			double utility = utility(
					standardEffortTotal,
					alpha, 
					totalIncome,
					beta,
					totalEffort,
					gamma,
					totalWelfare,
					totalDecisions,
					effortMax);
			
			// Both forms are computed only so they can be logged. Only the selected form is
			// stored.
			double uLinear = linearUtility(
					standardEffortTotal,
					alpha,
					totalIncome, 
					beta,
					totalEffort,
					gamma,
					totalWelfare,
					totalDecisions);
			
			double uCD = cdUtility(
					standardEffortTotal,
					alpha,
					totalIncome,
					beta,
					totalEffort,
					gamma,
					totalWelfare,
					totalDecisions,
					effortMax);
			logger.debug("linear:"+uLinear);
			logger.debug("cd:"+uCD);
			agentIF.setNumericalAttributeValue("internal-state", "utility", utility);

			// Update utility values for different conditions
			for(Attribute attribute : agentIF.getAttributes("internal-state")){
				// For an attribute "income-42", the code is "42" and the condition looked up is
				// "treatable-condition-42". Names such as "total-income" do not start with
				// "income", so they are skipped.
				if(attribute.getName().startsWith("income")){
					String code = attribute.getName().substring(attribute.getName().lastIndexOf("-")+1);
					String conditionName = "treatable-condition-"+code;
					double income = ((NumericalAttribute)attribute).getValue();
					ObjectInstanceIF actualTreatment = agentIF.getObject("actual-treatments", conditionName);
					if(actualTreatment != null){
						double welfareSum = actualTreatment.getNumericalAttribute("list", "welfare-sum");
						// The per-condition utility uses that condition's own effort-sum and
						// welfare-sum, and no standard effort. Conditions with no
						// actual-treatments entry keep their previous utility value.
						double util = (alpha * income - beta * actualTreatment.getNumericalAttribute("list", "effort-sum"))
						+ gamma * welfareSum;
						agentIF.setNumericalAttributeValue("internal-state", "utility-"+code, util);
					}
				}
			}
			
			logger.debug("clear actual-treatments");
			// The statistics list is replaced, not appended to. Clearing "actual-treatments"
			// afterwards starts the next period from empty, so the per-condition step above must
			// come first.
			agentIF.removeAllObjects("actual-treatments-statistics");
			ObjectInstanceIF[] actualTreatments = agentIF.getObjects("actual-treatments");
			for(ObjectInstanceIF actualTreatment: actualTreatments){
				agentIF.addOrSetObject("actual-treatments-statistics", actualTreatment);
			}

			agentIF.removeAllObjects("actual-treatments");			
		} catch (Exception e) {
			logger.error("Error", e);
		}
		return null;
	}

	public static double utility(double standardEffort, double alpha, double income, double beta, double effort, 
			double gamma, double welfare, double decisions, double maxEffort){
		// The comparison is against the constant "CD", using equals, so only that exact string
		// picks Cobb-Douglas.
		if(UTIL_TYPE.equals(COBB_DOUGLAS)){
			return cdUtility(standardEffort, alpha, income, beta, effort, gamma, welfare, decisions, maxEffort);
		}else{
			return linearUtility(standardEffort, alpha, income, beta, effort, gamma, welfare, decisions);
		}
	}
	
	private static double cdUtility(double standardEffort, double alpha, double income, double beta, double effort, 
			double gamma, double welfare, double decisions, double maxEffort){
		// Example: income 100 with alpha 0.5 gives 10; decisions 10, welfare 2 and gamma 1 give 8;
		// max effort 20, effort 16 and beta 0.5 give 2; the product is 160.
		double firstPart = Math.pow(income, alpha);
		double secondPart = Math.pow(decisions - welfare, gamma);
		double thirdPlaceValue = maxEffort - effort;
		// Effort above the maximum returns 0 rather than raising a negative base to a power.
		if(thirdPlaceValue < 0){
			return 0d;
		}
		double thirdPart = Math.pow(maxEffort - effort, beta);
		return firstPart * secondPart * thirdPart;
	}
	
	private static double cdUtility_OLD(double standardEffort, double alpha, double income, double beta, double effort, 
			double gamma, double welfare, double decisions){
		return Math.pow(income, alpha) * Math.pow(welfare/decisions, gamma);
	}

	private static double linearUtility(double standardEffort, double alpha, double income, double beta, double effort, 
			double gamma, double welfare, double decisions){
		// Example: alpha 1, income 100, beta 2, effort 16, standard effort 20 and gamma 3 with
		// welfare 5 give 100 - 72 + 15 = 43.
		return alpha * income - beta * (effort + standardEffort) + gamma * welfare;
	}
	
}
