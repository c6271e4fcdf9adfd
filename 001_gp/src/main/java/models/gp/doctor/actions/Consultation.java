/*
 * Simulation action for one appointment: execute resolves the appointment named by the context's
 * first object and logs its patient and period. sendOutcomeMessage separately builds a
 * consultation outcome from an appointment and starts a ConsultationProtocolDoctor conversation
 * with it.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;
import gsim.sim.engine.GSimEngineException;

import models.gp.doctor.comm.ConsultationProtocolDoctor;

import org.apache.log4j.Logger;

public class Consultation extends SimAction {

	private static Logger logger = Logger.getLogger(Consultation.class);

	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() {

		try {
			String appointmentName = super.getContext().getObject(0);
			AgentInstanceIF agentInst =  super.getContext().getAgentIF();
			// The cast assumes the name resolves to an object instance. A failed cast or a missing
			// attribute is caught below.
			ObjectInstanceIF appointment = (ObjectInstanceIF) agentInst.resolveName(appointmentName);
			
			logger.debug("Appointment for patient "+appointment.getStringAttribute("list","patient-name")+" scheduled for "+appointment.getNumericalAttribute("list","scheduled-for-period"));

		} catch (Exception e) {
			// The stack trace goes to standard error rather than the class logger, and null is
			// still returned.
			e.printStackTrace();
		} 

		return null;
	}

	/**
	 * Unlike execute, this method lets object and engine exceptions reach its caller.
	 */
	public void sendOutcomeMessage(AgentInstanceIF selfAgentInst, ObjectInstanceIF appointment) throws GSimObjectException,
			GSimEngineException {

		String doctorName = selfAgentInst.getName();
		String patientName = appointment.getStringAttribute("list","patient-name");
		// Only the first listed condition is read, and it appears only in the debug line; it is
		// not sent in the message.
		String condition = appointment.getSetAttributeValues("list","conditions")[0];
		// The stored period count is truncated to an int, so 2.9 becomes 2.
		int waitedForPeriods = (int) appointment.getNumericalAttribute("list","waited-for-periods");
		double effort = selfAgentInst.getNumericalAttribute("internal-state","standard-effort");
		// Welfare is fixed at 1.0 for every outcome. Effort is the doctor's current
		// standard-effort.
		double welfare = 1.0;

		logger.debug("Send outcome. waited-for="+waitedForPeriods+", patient: "+patientName+", condition:"+condition+", current base-effort:"+effort);

		ConsultationProtocolDoctor outcomeTreatmentInit = new ConsultationProtocolDoctor(doctorName, patientName, waitedForPeriods, welfare,effort);
		super.getContext().startConversation(outcomeTreatmentInit);
		
	}
}
