/*
 * The patient goes to the GP named by the context's first object rather than choosing one. It
 * starts an appointment with its condition names and, if that GP differs from the previous one, an
 * unregister conversation with the old GP. It then sets the waiting flag and stores the doctor as
 * chosenDoctor.
 */
package models.gp.patient.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;
import gsim.sim.engine.GSimEngineException;

import java.util.ArrayList;

import models.gp.patient.comm.AppointmentProtocolPatient;
import models.gp.patient.comm.UnregisterProtocolPatient;

import org.apache.log4j.Logger;

/**
 * Lets the patient visit a given GP.
 * 
 * 
 */
public class VisitDoctor extends SimAction {

	private static transient Logger logger = Logger
			.getLogger(VisitDoctor.class);

	/**
	 * The method is mostly identical to {@link ChooseDoctor#execute()}, except
	 * for that the {@link VisitDoctor#execute()} does not trigger doctor
	 * choice.
	 */
	public Object execute() {
		try {
			AgentInstanceIF me = super.getContext().getAgentIF();
			// The resolved doctor is copied, and that copy, not the entry under doctors, becomes
			// chosenDoctor.
			ObjectInstanceIF doc = ((ObjectInstanceIF) me
					.resolveName(super.getContext().getObject(0))).copy();
			// The previous doctor is read before the attribute is cleared, so the switch check
			// below can still see it.
			ObjectInstanceIF[] previousDoctors = me.getObjects("chosenDoctor");
			me.removeAllObjects("chosenDoctor");

			// create list of conditions to be used in the appointment
			// protocol
			ArrayList<String> listOfConditions = new ArrayList<String>();
			ObjectInstanceIF[] conditionObjs = me.getObjects("conditions");
			for (ObjectInstanceIF co : conditionObjs) {
				listOfConditions.add(co.getName());
			}
			AppointmentProtocolPatient app = new AppointmentProtocolPatient(me
					.getName(), doc.getName(), listOfConditions);
			// Here the appointment starts before any unregister, which is the reverse of the order
			// in ChooseDoctor.
			this.getContext().startConversation(app);
			logger.debug("Patient " + me.getName() + "visits GP "
					+ doc.getName());
			

			// No unregister is sent on a first visit or when returning to the same named doctor.
			if (previousDoctors.length > 0 && !doc.getName().equals(previousDoctors[0].getName())) {
				logger.debug("Patient " + me.getName() + " is leaving doctor " + previousDoctors[0].getName() + " to "
						+ doc.getName());

				sendChangeMessage(me.getName(), previousDoctors[0].getName());
			}
			
			// These two steps run only if everything above succeeded; after an exception,
			// chosenDoctor stays empty and the waiting flag is untouched.
			me.setNumericalAttributeValue("internal-state", "waiting", 1);
			me.addOrSetObject("chosenDoctor", doc);
		} catch (Exception e) {
			// On failure, the patient name, the requested doctor and every known doctor name are
			// logged, one name per line.
			logger.error("error", e);
			try {
				logger
						.error("patient name="
								+ super.getContext().getAgentIF().getName()
								+ ", doctor: "
								+ super.getContext().getObject(0));
				String names = "";
				logger.error("known doctors:");
				for (ObjectInstanceIF of : super.getContext().getAgentIF()
						.getObjects("doctors")) {
					names += of.getName() + "\n";
				}
				logger.error(names);
			} catch (Exception ex) {
				// A failure while logging the details is itself only logged.
				logger.error(ex);
			}
		}
		return null;
	}
	
	/**
	 * Starts the conversation that tells the named doctor the patient is leaving its practice.
	 */
	private void sendChangeMessage(String patientName, String doctorName) throws GSimEngineException {
		/** unregister is actually a "leave practice" */
		UnregisterProtocolPatient upc = new UnregisterProtocolPatient(
				patientName, doctorName);

		super.getContext().startConversation(upc);
	}
}
