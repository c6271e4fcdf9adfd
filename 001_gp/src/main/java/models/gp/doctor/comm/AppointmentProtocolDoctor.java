/*
 * Handles a patient's appointment request on the GP side. It computes the first period that still
 * has a free slot, given "planned-consultations" slots per period and the current length of
 * "appointments". It then creates an appointment holding the patient's name and conditions and
 * files it under "appointments", and under "consultations" too if it falls in period 1. The
 * patient is also added to the GP's "patients" list.
 */
package models.gp.doctor.comm;

import cern.jet.random.Uniform;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import java.util.ArrayList;

import models.gp.messages.AppointmentRequestMessage;

import org.apache.log4j.Logger;

/**
 * This protocol handles receiving appointment requests from a patient
 */
public class AppointmentProtocolDoctor extends CommunicationProtocolRespond{
	private static transient Logger logger = Logger.getLogger(AppointmentProtocolDoctor.class);

	private static final long serialVersionUID = 1L;
	
	public Message respond(Message message) {
		AppointmentRequestMessage request = (AppointmentRequestMessage)message;
		String patientName = request.getPatientName();
		
        try {
        	AgentType agent = super.getAgent();
			AgentInstanceIF aiif = null;
			// This relies on the responding party being an agent, because aiif is dereferenced
			// right after.
			if(agent.isAgent()){
				aiif = agent.toAgent();
			}
			double plannedConsultations = (int) aiif.getNumericalAttribute("internal-state", "planned-consultations");
			ObjectInstanceIF[] appointments = aiif.getObjects("appointments");
	        // The two lines below place the new booking in period floor(n / planned) + 1. With 3
	        // planned slots: n=2 gives ceil 1, rest 2, so period 1; n=3 gives ceil 1, rest 0, so
	        // period 2; n=4 gives ceil 2, rest 1, so period 2.
	        double periods = Math.ceil(appointments.length / plannedConsultations);
	        double rest = appointments.length % plannedConsultations;
	        int period = (int) periods;
	        if(rest == 0) period++;
	        logger.debug("appointments so far: "+appointments.length+", period="+period+", rest="+rest);
	        // rest is NaN when planned-consultations is 0, because the modulo is taken on doubles.
	        if(Double.isNaN(rest)){
	        	logger.error("Error, rest is NaN. Appointments:"+appointments.length+", period="+period);
	        }
	        
	        ObjectInstanceIF[] todayAppointments = aiif.getObjects("appointments");
	        logger.debug("consultations for today so far: "+ todayAppointments.length);
	        
	        // A suffix between 1000 and 10000 keeps repeated requests from one patient under
	        // different object names, unless two draws coincide.
	        int random = Uniform.staticNextIntFromTo(1000, 10000);
	        ObjectInstanceIF appointment = aiif.createObjectFromListType("Appointment for "+patientName+"_"+random, "appointments");
			appointment.setNumericalAttributeValue("list", "scheduled-for-period", period);
			appointment.setStringAttributeValue("list", "patient-name", patientName);
			ArrayList<String> conditions = request.getConditions();
			String[] conditionNames = new String[conditions.size()];
			conditions.toArray(conditionNames);
			appointment.setSetAttributeValues("list", "conditions", conditionNames);
			aiif.addOrSetObject("appointments", appointment);
			// A period-1 booking is due now, so it also joins the list that UpdateAppointmentList
			// serves.
			if(period == 1){
				aiif.addOrSetObject("consultations", appointment);
			}
			addToPatientList(aiif, patientName);

		}catch (GSimObjectException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void addToPatientList(AgentInstanceIF aiif, String patientName) throws GSimObjectException{
		// The patient object is named after the patient, which is the name
		// UnregisterProtocolDoctor looks up when removing it.
		aiif.addOrSetObject("patients", aiif.createObjectFromListType(patientName, "patients"));
	}
	
}
