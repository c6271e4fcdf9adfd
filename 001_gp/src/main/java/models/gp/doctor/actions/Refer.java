/*
 * Handles a consultation that ends in a referral. After the shared Consultation step, it counts
 * the consultation and moves the appointment from appointments to historical-appointments. It then
 * increments the count on the doctor's Referrals entry in actual-treatments, creating that entry
 * on first use, and finally sends the outcome message for the appointment.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;

import org.apache.log4j.Logger;

public class Refer extends Consultation {

	private static Logger logger = Logger.getLogger(Refer.class);

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() {

		try {
			super.execute();

			logger.debug("Refer.class");

			AgentInstanceIF doctor = this.getContext().getAgentIF();

			// The appointment is the first object in the action's context, resolved through the
			// doctor.
			ObjectInstanceIF appointment = (ObjectInstanceIF) doctor
					.resolveName(this.getContext().getObject(0));

			int totalConsultations = (int) doctor.getNumericalAttribute(
					"internal-state", "total-consultations");
			totalConsultations++;
			doctor.setNumericalAttributeValue("internal-state",
					"total-consultations", totalConsultations);

			doctor.removeObject("appointments", appointment);

			doctor.addOrSetObject("historical-appointments", appointment);

			ObjectInstanceIF refs = doctor.getObject("actual-treatments",
					"Referrals");

			if (refs == null) {
				refs = doctor.createObjectFromListType("Referrals",
						"actual-treatments");
			}

			int count = (int) refs.getNumericalAttribute("list", "count");
			count++;
			refs.setNumericalAttributeValue("list", "count", count);
			doctor.addOrSetObject("actual-treatments", refs);

			// A referral here adds nothing to welfare-sum, so only the count changes.
			refs.setNumericalAttributeValue("list", "welfare-sum",
					(refs.getNumericalAttribute("list", "welfare-sum") + (0.0)));

			doctor.addOrSetObject("actual-treatments", refs);

			super.sendOutcomeMessage(doctor, appointment);

		} catch (Exception e) {
			logger.error("Error", e);
		}

		return null;
	}
}
