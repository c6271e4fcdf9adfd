/*
 * Patient-side handling of word-of-mouth reports: given an ExperienceMessage from a friend about a
 * doctor, it updates or adds that practice in the receiving patient's doctors list. A known
 * practice is overwritten with the reported effort and waiting time. An unknown one is added with
 * a noise-shifted effort while the list is below max-doctor-list; otherwise maybeReplaceDoctor may
 * evict the known practice that scores worst under the same alpha, beta, gamma formula used after
 * a consultation. Each entry written from a report gets quality -1, and no reply message is
 * returned.
 */
package models.gp.patient.comm;

import cern.jet.random.Normal;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.common.Point;
import models.gp.common.Utils;
import models.gp.messages.ExperienceMessage;

import org.apache.log4j.Logger;

public class ExperienceProtocolReceive extends CommunicationProtocolRespond {

	private static final long serialVersionUID = 1L;

	private static transient Logger logger = Logger
			.getLogger(ExperienceProtocolReceive.class);
	
	@Override
	public Message respond(Message msg) {
		if(null == logger)
			logger = Logger.getLogger(ExperienceProtocolReceive.class);
		
		// The message must be an ExperienceMessage; the cast sits outside the try block.
		ExperienceMessage expMess = (ExperienceMessage) msg;
		String doctorName = expMess.getDoctorName();
		try {
			AgentType receiver = getAgent();
			AgentInstanceIF receiverAgent = null;
			if(receiver.isAgent()) {
				receiverAgent = receiver.toAgent();
			}
			// The reported doctor is looked up by name, and a null result is treated as an unknown
			// practice.
			ObjectInstanceIF docKey = (ObjectInstanceIF) receiverAgent.resolveName("doctors/" + doctorName);
			
			logger.debug("Consumer "+expMess.getReceiver() + " receives experience msg about doctor "+ doctorName + " from friend "+msg.getSender()+", effort:" + expMess.getEffort() + ", wait:"+expMess.getWaitingTime());

			if(docKey == null){
				logger.debug("Pracice of doctor " + doctorName + " is not known.");
				ObjectInstanceIF[] knownDoctors = receiverAgent.getObjects("doctors");
				
				String s1 = "";
				for(ObjectInstanceIF doc : knownDoctors) {
					s1+=doc.getName() +"\n";
				}
				
				logger.debug("known doctors:"+s1);
				double maxDoctorList = receiverAgent.getNumericalAttribute("properties", "max-doctor-list");
				logger.debug("knownDoctors<max:"+knownDoctors.length+ "<" +maxDoctorList);
				// trusting serves as the mean of the Gaussian noise added to the reported effort.
				double trusting = receiverAgent.getNumericalAttribute("properties", "trusting");
				
				logger.debug("noise:"+trusting);
				//add if we dont know this many doctor
				if(knownDoctors.length < maxDoctorList){
					ObjectInstanceIF doctor = receiverAgent.createObjectFromListType(doctorName, "doctors");
					logger.debug("created: " +doctor);
					doctor.setStringAttributeValue("list", "name", doctorName);
					
					double expEffort = expMess.getEffort();
					// Normal.staticNextDouble(mean, sd) draws with mean trusting and standard
					// deviation 0.25, so a trusting of 0 gives noise centred on zero.
					double experiencedEffort = expEffort+Normal.staticNextDouble(trusting, .25);
					logger.debug("communicated effort to patient "+receiverAgent.getName() +" about doctor "+ doctorName+": "+expEffort+ ", expected="+experiencedEffort);
					double oldEff = doctor.getNumericalAttribute("list","effort");
					//just get an average between prior knowledge:
					logger.debug("seeting avg value of previous known quality and the received experience. Old known value was:"+oldEff);
					// The stored effort is the average of the noisy report and whatever effort the
					// freshly created entry already holds from its list type; e.g. a report of 0.6
					// plus a draw of 0.1 gives 0.7, and with a starting value of 0.5 the entry
					// gets 0.6.
					doctor.setNumericalAttributeValue("list", "effort", (experiencedEffort+oldEff)/2);
					doctor.setNumericalAttributeValue("list", "quality", -1);
					doctor.setNumericalAttributeValue("list", "waiting-time",expMess.getWaitingTime());					
					doctor.setNumericalAttributeValue("location", "x", expMess.getLocation().getX());
					doctor.setNumericalAttributeValue("location", "y", expMess.getLocation().getY());
					
					receiverAgent.addOrSetObject("doctors", doctor);
					logger.debug("add new practice "+doctor.getName());
				} else {
					logger.debug("Doctor was not known, maybeReplace");
					maybeReplaceDoctor(expMess.getDoctorName(), expMess.getWaitingTime(), expMess.getEffort(), expMess.getLocation(), receiverAgent);
				}
			}else{
				//known doctor - update effort, quality and waiting time
				ObjectInstanceIF newDoctor = docKey.copy();
				// The known entry is changed on a copy and written back with addOrSetObject; the
				// reported effort replaces the old one outright, with none of the averaging or
				// noise used in the new-practice branch.
				logger.debug("update known doctor "+ doctorName +" , old effort was "+ newDoctor.getNumericalAttribute("list", "effort"));
				
				//We do not check here wether the new information is more reliable than the information we already have
				
				newDoctor.setNumericalAttributeValue("list", "effort", expMess.getEffort());
				newDoctor.setNumericalAttributeValue("list", "quality", -1);
				newDoctor.setNumericalAttributeValue("list", "waiting-time",expMess.getWaitingTime());
				receiverAgent.addOrSetObject("doctors", newDoctor);
			}
			return null;
		} catch (GSimObjectException e) {
			// A GSimObjectException is only logged, and the message is answered with null either
			// way.
			logger.warn("Exception in ExperienceProtocol ", e);
		}
		return null;
	}
	
	
	
	/**
	 * Scores the reported practice and each known one as alpha*waiting + beta*distance -
	 * gamma*effort, where a higher score is worse. The known practice with the highest score is
	 * replaced if it exceeds the new one's score, unless it is the patient's first chosenDoctor
	 * entry.
	 */
	private void maybeReplaceDoctor(String doctorName, double waitingTime, double effort, 
			Point doctorLocation, AgentInstanceIF receiver) throws GSimObjectException {
				
		ObjectInstanceIF worstDoctor = null;
								
		ObjectInstanceIF[] knownDoctors = receiver.getObjects("doctors");
		
		
		Point receiverLocation = new Point(
				receiver.getNumericalAttribute("location", "x"),
				receiver.getNumericalAttribute("location", "y")
		);
		
		
		//Use the same calculations as the consumer uses itself
		double a  = receiver.getNumericalAttribute("properties","alpha");
		double b = receiver.getNumericalAttribute("properties","beta");
		double c = receiver.getNumericalAttribute("properties","gamma");
		
		double newUtility = a*waitingTime+b*Utils.calculateDistance(receiverLocation, doctorLocation)-c*effort;
		// worstUtility starts at the newcomer's score, so only known practices that score strictly
		// higher qualify; e.g. new 0.3 against known 0.2, 0.5 and 0.4 picks 0.5.
		double worstUtility = newUtility;
		
		for (ObjectInstanceIF doctor : knownDoctors) {
			
			double existentWaitingTime = doctor.getNumericalAttribute("list", "waiting-time");
			
			Point knownLocation = new Point(
					doctor.getNumericalAttribute("location", "x"),
					doctor.getNumericalAttribute("location", "y")
				);
			
			double existentEffort = doctor.getNumericalAttribute("list", "effort");
			
			double existentUtility = a*existentWaitingTime+b*Utils.calculateDistance(receiverLocation, knownLocation)-c*existentEffort;
			
			logger.debug("Compare doctor "+ doctor.getName()+" compared with new doctor "+doctorName + " utilExistent:"+ existentUtility + ", utilNew:"+newUtility);
			if(existentUtility > worstUtility) {
				worstDoctor = doctor;
				worstUtility = existentUtility;
			}
		}
		
		ObjectInstanceIF chosenDoctor = null;
		ObjectInstanceIF[] chosenDoctors = receiver.getObjects("chosenDoctor");
		if(chosenDoctors.length > 0 )	
			chosenDoctor =  chosenDoctors[0];			
		
		// If the worst practice is the chosen doctor, the exchange is abandoned; unlike
		// replacePractice in the advertisement handler, no second-worst practice is tried.
		if(worstDoctor != null && chosenDoctor != null &&  worstDoctor.getName().equals(chosenDoctor.getName())) {
				logger.debug("worst doctor is also the chosen doctor - do no exchange");
			return;
		}
				
		if(worstDoctor != null) {
			receiver.removeObject("doctors", worstDoctor);
			logger.debug("Replace old doctor " +worstDoctor.getName() +" with new doctor "+ doctorName);
			
			// The new entry is built straight from the reported values, without the noise and
			// averaging used when the list has room.
			ObjectInstanceIF doctor = receiver.createObjectFromListType(doctorName, "doctors");
			doctor.setStringAttributeValue("list", "name", doctorName);
			doctor.setNumericalAttributeValue("list", "effort", effort);
			doctor.setNumericalAttributeValue("list", "quality", -1);
			doctor.setNumericalAttributeValue("list", "waiting-time", waitingTime);
			doctor.setNumericalAttributeValue("location", "x", doctorLocation.getX());
			doctor.setNumericalAttributeValue("location", "y", doctorLocation.getY());
			
			receiver.addOrSetObject("doctors", doctor);
		}else {
			logger.debug("Do not replace doctor, was not better than known doctors");
		}
	}

}
