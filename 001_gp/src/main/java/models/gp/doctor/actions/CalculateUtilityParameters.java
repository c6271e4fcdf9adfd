/*
 * Simulation action that totals the doctor's recorded decisions. It stores the totals and a
 * per-day consultation rate in internal state, then starts a payment conversation. Referral
 * figures come from the "Referrals" object. Treatment figures are summed over every other
 * actual-treatments object whose name does not start with "Referral". Per-treatment counts above
 * zero are collected into a map and handed to PaymentProtocolDoctor with the patient count.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;

import java.util.HashMap;

import models.gp.doctor.comm.PaymentProtocolDoctor;

import org.apache.log4j.Logger;

public class CalculateUtilityParameters extends SimAction {

	private static Logger logger = Logger.getLogger(CalculateUtilityParameters.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() 
	{	
		try 
		{
			logger.debug("CalculateUtilityParameters");
		
			AgentInstanceIF agentInst =  super.getContext().getAgentIF();
			
			// The single referral record sits under the same "actual-treatments" list as the
			// ordinary treatment records.
			ObjectInstanceIF referralDecisions = agentInst.getObject("actual-treatments", "Referrals");
			ObjectInstanceIF[] consultationsDecisions = agentInst.getObjects("actual-treatments");
			
			double referralCount = 0;
			double referralEffort = 0;
			double referralWelfare = 0;
			
			double treatmentCount = 0;
			double treatmentEffort = 0;
			double treatmentWelfare = 0;
			
			// With no referral record, the three referral totals stay 0 and the sums below hold
			// treatment figures only.
			if(referralDecisions != null)
			{
				referralCount = referralDecisions.getNumericalAttribute("list", "count");
				referralEffort = referralDecisions.getNumericalAttribute("list", "effort-sum");
				referralWelfare = referralDecisions.getNumericalAttribute("list", "welfare-sum");
			}
			
			HashMap<String,Integer> treatmentsCount = new HashMap<String, Integer>();
			
			if(consultationsDecisions != null)
			{
				for(ObjectInstanceIF oiif : agentInst.getObjects("actual-treatments"))
				{
					// This filter keeps the "Referrals" object, already read above, out of the
					// treatment totals so it is not counted twice.
					if(!oiif.getName().startsWith("Referral"))
					{
						// Only the first value of the treatments set is used as the key. A later
						// object with the same first treatment overwrites the earlier count in the
						// map.
						String t = oiif.getSetAttributeValues("list", "treatments")[0];
						int count = (int) oiif.getNumericalAttribute("list", "count");
								
						// Zero counts are left out of the map but still added to treatmentCount
						// below, which changes nothing.
						if(count > 0)
							treatmentsCount.put(t, count);
								
						treatmentCount += oiif.getNumericalAttribute("list", "count");
						treatmentEffort += oiif.getNumericalAttribute("list", "effort-sum");
						treatmentWelfare += oiif.getNumericalAttribute("list", "welfare-sum");	
					}
				}
			}
			
			// Example: 3 referrals plus 12 treatments give total-decisions 15. Effort and welfare
			// are summed the same way.
			double sumCount = referralCount + treatmentCount;
			double sumEffort = treatmentEffort + referralEffort;	
			double sumWelfare = treatmentWelfare + referralWelfare;

			agentInst.setNumericalAttributeValue("internal-state", "total-effort", sumEffort);
			agentInst.setNumericalAttributeValue("internal-state", "total-welfare", sumWelfare);
			agentInst.setNumericalAttributeValue("internal-state", "total-decisions", sumCount);
			
			int patientsCount = agentInst.getObjects("patients").length; 
			int daysInWeek = 7;
			// total-consultations is treated as a weekly count. For example, 35 consultations / 7
			// = 5.0 per day.
			double consultationsPerDay = agentInst.getNumericalAttribute("internal-state", "total-consultations")/daysInWeek;
			agentInst.setNumericalAttributeValue("internal-state", "total-consultations-day", consultationsPerDay);
			
			// The payment conversation receives only treatments with positive counts, plus the
			// size of the agent's patients list.
			PaymentProtocolDoctor paymentProtocol = new PaymentProtocolDoctor(agentInst, treatmentsCount, patientsCount);
			super.getContext().startConversation(paymentProtocol);
			
		} catch(Exception e) 	
		{  logger.error("Error",e); 
		}
		
		return null;
	}
}
