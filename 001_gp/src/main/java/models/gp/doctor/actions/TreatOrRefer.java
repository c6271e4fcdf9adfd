/*
 * Extends the treat-or-nothing consultation with a referral outcome. The treatment-pattern weight
 * of the appointment's first condition is the probability of treatment, and an untreated patient
 * is referred when a second draw exceeds 1 - REFER_PROB. A treatment updates the condition's
 * actual-treatments entry (treatments set, count, effort-sum, welfare-sum plus 1 - weight). A
 * referral updates the shared Referrals entry (count, welfare-sum plus 1 - weight). The remaining
 * case refreshes the condition's treatments set and subtracts weight from welfare-sum; the
 * appointment is archived before these updates and the outcome message is sent after them.
 */
package models.gp.doctor.actions;

import cern.jet.random.Uniform;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;

import org.apache.log4j.Logger;

public class TreatOrRefer extends Consultation {

	private static Logger logger = Logger
			.getLogger(TreatOrReferOrNothing.class);

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Chance that an untreated patient is referred; at 1.0 the test in execute passes for any
	 * second draw above 0.
	 */
	private static final double REFER_PROB = 1.0;

	@Override
	public Object execute() {
		try {
			super.execute();

			logger.debug("TreatOrReferOrNothing");

			final AgentInstanceIF doctor = this.getContext().getAgentIF();

			try {
				ObjectInstanceIF appointment = (ObjectInstanceIF) doctor
						.resolveName(this.getContext().getObject(0));

				int totalConsultations = (int) doctor.getNumericalAttribute(
						"internal-state", "total-consultations");
				totalConsultations++;
				doctor.setNumericalAttributeValue("internal-state",
						"total-consultations", totalConsultations);

				String diseaseCluster = appointment.getSetAttributeValues(
						"list", "conditions")[0];

				ObjectInstanceIF pattern = doctor.getObject(
						"treatment-pattern", diseaseCluster);

				double weight = pattern.getNumericalAttribute("list", "weight");

				double prob = Uniform.staticNextDoubleFromTo(0.0, 1.0);

				boolean isTreated = false;
				boolean isReferred = false;

				if (prob < weight) {
					isTreated = true;
				}

				// The second draw is made only for untreated patients, so treatment takes
				// precedence and the two outcomes never both hold.
				if (!isTreated) {
					double prob2 = Uniform.staticNextDoubleFromTo(0.0, 1.0);
					// With REFER_PROB at 0.25 the bound would be 0.75, so about a quarter of
					// untreated patients would be referred.
					if (prob2 > (1.0 - REFER_PROB)) {
						isReferred = true;
					}
				}

				doctor.removeObject("appointments", appointment);
				doctor.addOrSetObject("historical-appointments", appointment);

				logger.debug("Patient was treated: " + isTreated
						+ ", referred:" + isReferred);

				if (isTreated) {

					ObjectInstanceIF treatment = doctor.getObject(
							"actual-treatments", diseaseCluster);

					if (treatment == null) {
						treatment = doctor.createObjectFromListType(
								diseaseCluster, "actual-treatments");
					}

					SetAttribute treatments = (SetAttribute) treatment
							.getAttribute("treatments");

					treatments.removeAllEntries();

					String[] treat = pattern.getSetAttributeValues("list",
							"treatments");

					for (String t : treat) {
						treatments.addEntry(t);
					}

					int count = (int) treatment.getNumericalAttribute("list",
							"count");
					count++;
					treatment.setNumericalAttributeValue("list", "count", count);

					double effort = pattern.getNumericalAttribute("list",
							"effort");

					treatment
							.setNumericalAttributeValue(
									"list",
									"effort-sum",
									(treatment.getNumericalAttribute("list",
											"effort-sum") + effort));

					treatment
							.setNumericalAttributeValue(
									"list",
									"welfare-sum",
									(treatment.getNumericalAttribute("list",
											"welfare-sum") + (1.0 - weight)));

					doctor.addOrSetObject("actual-treatments", treatment);

				} else if (isReferred) {

					// Referrals share a single Referrals entry across all conditions, and no
					// treatments set or effort-sum is touched for them.
					ObjectInstanceIF treatment = doctor.getObject(
							"actual-treatments", "Referrals");

					if (treatment == null) {
						treatment = doctor.createObjectFromListType(
								"Referrals", "actual-treatments");
					}

					int count = (int) treatment.getNumericalAttribute("list",
							"count");
					count++;
					treatment.setNumericalAttributeValue("list", "count", count);

					doctor.addOrSetObject("actual-treatments", treatment);

					// A referral credits welfare-sum by 1 - weight, the same amount as a
					// treatment, so for weight 0.2 it adds 0.8.
					treatment
							.setNumericalAttributeValue(
									"list",
									"welfare-sum",
									(treatment.getNumericalAttribute("list",
											"welfare-sum") + (1.0 - weight)));

					doctor.addOrSetObject("actual-treatments", treatment);

				} else {

					// Reached only when the patient is neither treated nor referred; welfare-sum
					// drops by the pattern weight, and count is left unchanged.
					ObjectInstanceIF treatment = doctor.getObject(
							"actual-treatments", diseaseCluster);

					if (treatment == null) {
						treatment = doctor.createObjectFromListType(
								diseaseCluster, "actual-treatments");
					}

					SetAttribute treatments = (SetAttribute) treatment
							.getAttribute("treatments");

					treatments.removeAllEntries();

					String[] treat = pattern.getSetAttributeValues("list",
							"treatments");

					for (String t : treat) {
						treatments.addEntry(t);
					}

					treatment
							.setNumericalAttributeValue(
									"list",
									"welfare-sum",
									(treatment.getNumericalAttribute("list",
											"welfare-sum") + (0.0 - weight)));

					doctor.addOrSetObject("actual-treatments", treatment);

				}

				// Sent for every outcome, after the actual-treatments records are updated.
				super.sendOutcomeMessage(doctor, appointment);

			} catch (GSimObjectException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			logger.error("Error", e);
		}

		return null;
	}
}
