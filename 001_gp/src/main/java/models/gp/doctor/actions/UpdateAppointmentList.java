/*
 * Advances a GP's appointment book by one period. It first drops up to "planned-consultations"
 * entries that are due now (scheduled-for-period 1) from both "consultations" and "appointments".
 * It then moves every later appointment one period closer and adds one period of waiting.
 * Appointments that reach period 1 join "consultations" for the next round.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class UpdateAppointmentList extends SimAction{
	private static Logger logger = Logger.getLogger(UpdateAppointmentList.class);
	private static final long serialVersionUID = 1L;

	public Object execute() {
		AgentInstanceIF agentIF = super.getContext().getAgentIF();
		try {
			//Removes appointments
			logger.debug("appointments in current period");
			// This loop only logs the current book and changes nothing.
			for(ObjectInstanceIF appointment: agentIF.getObjects("appointments")){
				logger.debug(appointment.getStringAttribute("list", "patient-name")+":"+appointment.getNumericalAttribute("list", "scheduled-for-period"));
			}
			logger.debug("Removing appointments of current period of GP " + agentIF.getName());
			// The planned count caps removals per period. For example, with a cap of 3 and five
			// due consultations, the first three returned are removed and two stay at period 1.
			double plannedConsultations = (int) agentIF.getNumericalAttribute("internal-state", "planned-consultations");
			int i = 0;
			for(ObjectInstanceIF consultation: agentIF.getObjects("consultations")){
				// Due entries are removed from both lists, because a due appointment is held in
				// "appointments" and "consultations" at once.
				if(consultation.getNumericalAttribute("list", "scheduled-for-period") == 1d && i < plannedConsultations){
					agentIF.removeObject("appointments", consultation);
					agentIF.removeObject("consultations", consultation);
					i++;
				}
			}
			
			//Changes appointment's schedule in each of the appointments
			logger.debug("Decreasing schedule by 1 for GP " + agentIF.getName());
			for(ObjectInstanceIF appointment: agentIF.getObjects("appointments")){
				double scheduledFor = appointment.getNumericalAttribute("list", "scheduled-for-period");
				double waitedFor = appointment.getNumericalAttribute("list", "waited-for-periods");
				// Appointments already at period 1 and left over by the cap are not changed here,
				// so their waited-for-periods does not grow.
				if(scheduledFor > 1){
					scheduledFor--;
					waitedFor++;
					logger.debug("patient: "+appointment.getStringAttribute("list", "patient-name")+":"+scheduledFor+"; waited="+waitedFor);
					appointment.setNumericalAttributeValue("list", "scheduled-for-period", scheduledFor);
					appointment.setNumericalAttributeValue("list", "waited-for-periods", waitedFor);
					agentIF.addOrSetObject("appointments", appointment);
					
					// Reaching period 1 makes the appointment due, matching how
					// AppointmentProtocolDoctor files period-1 bookings.
					if(scheduledFor == 1){
						agentIF.addOrSetObject("consultations", appointment);
					}
				}
			}
		} catch (GSimObjectException e) {
			e.printStackTrace();
		}
		return null;
	}

}
