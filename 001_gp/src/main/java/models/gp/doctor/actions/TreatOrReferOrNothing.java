/*
 * Records the outcome of one GP consultation for the appointment named by the first context
 * object. It uses the first listed condition's treatment pattern to pick one of three outcomes:
 * treat, refer, or do nothing. Each outcome is added to a per-condition entry in
 * "actual-treatments", or to a shared "Referrals" entry. The appointment is moved from
 * "appointments" to "historical-appointments". An outcome message is then sent through the parent
 * Consultation.
 */
package models.gp.doctor.actions;

import cern.jet.random.Uniform;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;

import org.apache.log4j.Logger;

public class TreatOrReferOrNothing extends Consultation {
	private static Logger logger = Logger.getLogger(TreatOrReferOrNothing.class);
	private static final double REFER_PROB = 1.0;
	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {
			// The parent Consultation logic runs before this class reads the context.
			super.execute();
			logger.debug("TreatOrReferOrNothing");
			AgentInstanceIF agentIF = super.getContext().getAgentIF();

			try {
				// The first context object names the appointment being handled, and it is resolved
				// to the agent's own appointment object.
				ObjectInstanceIF appointment = (ObjectInstanceIF) agentIF
						.resolveName(super.getContext().getObject(0));
				// Increase number of consultations
				int totalConsultations = (int) agentIF
						.getNumericalAttribute("internal-state",
								"total-consultations");
				// The counter is incremented before anything below can fail, so it is raised even
				// when a later step throws.
				totalConsultations++;
				agentIF.setNumericalAttributeValue("internal-state",
						"total-consultations", totalConsultations);

				// Treat or refer, depending on appointment's list of conditions
				// If a patient has more than one condition, she will be treated or referred for the first condition only
				String conditionName = appointment.getSetAttributeValues(
						"list", "conditions")[0];
				// Only the first listed condition is used. An empty list makes the index throw,
				// and the outer catch logs it, leaving the appointment in "appointments".
				ObjectInstanceIF treatmentPattern = agentIF.getObject("treatment-pattern", conditionName);
				// weight is the treatment probability: with weight 0.6, draws in [0, 0.6) treat
				// and the rest go to the referral draw.
				double weight = treatmentPattern.getNumericalAttribute("list", "weight");	
				double certainty = treatmentPattern.getNumericalAttribute("list", "certainty");
				
				double treatmentDraw = Uniform.staticNextDoubleFromTo(0.0, 1.0);
				boolean treated = false;
				boolean referred = false;
				if (treatmentDraw < weight) {
					treated = true;
				}
				// The referral draw happens only for patients who were not treated.
				if (!treated) {
					if (Uniform.staticNextDoubleFromTo(0.0, 1.0) > 1 - REFER_PROB) {
						referred = true;
					}
				}

				// The appointment leaves the pending list whichever branch follows.
				agentIF.removeObject("appointments", appointment);
				agentIF.addOrSetObject("historical-appointments", appointment);

				logger.debug("Patient was treated: " + treated + ", referred:"
						+ referred);

				// The treated branch is the only one that adds to count, effort-sum and
				// welfare-sum all together.
				if (treated) {//Save who was treated, treatment statistics and treatment quality
					ObjectInstanceIF actualTreatment = agentIF.getObject(
							"actual-treatments", conditionName);
					if (actualTreatment == null) {
						actualTreatment = agentIF.createObjectFromListType(
								conditionName, "actual-treatments");
					}
					
					SetAttribute attribute = (SetAttribute) actualTreatment
							.getAttribute("treatments");
					// The set is cleared before refilling, so it mirrors the pattern's current
					// treatments instead of growing across consultations.
					attribute.removeAllEntries();
					String[] treatments = treatmentPattern.getSetAttributeValues("list", "treatments");
					for(String treatment: treatments){
						attribute.addEntry(treatment);
					}

					int count = (int) actualTreatment.getNumericalAttribute(
							"list", "count");
					count++;
					actualTreatment.setNumericalAttributeValue("list", "count",
							count);
					double effort = treatmentPattern.getNumericalAttribute("list", "effort");
					actualTreatment.setNumericalAttributeValue("list", "effort-sum",
							actualTreatment.getNumericalAttribute("list",
									"effort-sum") + effort);
					
					// Welfare gain is 1 - certainty. With certainty 0.3, treating adds 0.7, while
					// referral or no action adds -0.3.
					double wellbeing = 1 - certainty;
					actualTreatment.setNumericalAttributeValue("list", "welfare-sum",
							actualTreatment.getNumericalAttribute("list",
									"welfare-sum") + wellbeing);
					agentIF.addOrSetObject("actual-treatments", actualTreatment);

				} else if (referred) {//Save who was referred, statistics and quality of decision taken
					// All referrals, whatever the condition, accumulate in one entry named
					// "Referrals". It tracks count and welfare but not effort.
					ObjectInstanceIF actualTreatment = agentIF.getObject(
							"actual-treatments", "Referrals");
					if (actualTreatment == null) {
						actualTreatment = agentIF.createObjectFromListType(
								"Referrals", "actual-treatments");
					}

					int count = (int) actualTreatment.getNumericalAttribute(
							"list", "count");
					count++;
					actualTreatment.setNumericalAttributeValue("list", "count",
							count);
					agentIF.addOrSetObject("actual-treatments", actualTreatment);
					
					double wellbeing = 0 - certainty;
					actualTreatment.setNumericalAttributeValue("list", "welfare-sum",
							actualTreatment.getNumericalAttribute("list",
									"welfare-sum") + wellbeing);
					agentIF.addOrSetObject("actual-treatments", actualTreatment);
				} else {//GP did not treat or refer at all.
					// This branch refreshes the treatments set and subtracts certainty from
					// welfare, but leaves count and effort-sum unchanged.
					ObjectInstanceIF actualTreatment = agentIF.getObject(
							"actual-treatments", conditionName);
					if (actualTreatment == null) {
						actualTreatment = agentIF.createObjectFromListType(
								conditionName, "actual-treatments");
					}
					
					SetAttribute attribute = (SetAttribute) actualTreatment
							.getAttribute("treatments");
					attribute.removeAllEntries();
					String[] treatments = treatmentPattern.getSetAttributeValues("list", "treatments");
					for(String treatment: treatments){
						attribute.addEntry(treatment);
					}

					double wellbeing = 0 - certainty;
					actualTreatment.setNumericalAttributeValue("list", "welfare-sum",
							actualTreatment.getNumericalAttribute("list",
									"welfare-sum") + wellbeing);
					agentIF.addOrSetObject("actual-treatments", actualTreatment);
				}
				// The outcome message is sent only when no GSimObjectException occurred above.
				super.sendOutcomeMessage(agentIF, appointment);

			} catch (GSimObjectException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any other exception is logged here. The action returns null in every case.
			logger.error("Error", e);
		}
		return null;
	}

}
