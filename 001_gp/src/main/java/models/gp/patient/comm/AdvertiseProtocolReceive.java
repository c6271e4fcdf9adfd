/*
 * Handles a broadcast GP advertisement on the patient side. When a Consumer agent receives a
 * GPInfoMessage naming a doctor it does not yet list, it builds a practice entry from the
 * message's name and location. It then appends that entry to the agent's doctors list or, once the
 * list has reached max-doctor-list, swaps it in for a farther known practice. onMessage drives the
 * path, createNewPractice builds the entry, knowsDoctor checks for a duplicate by name and
 * replacePractice picks what to evict. The receiving agent's doctors and chosenDoctor child lists
 * are the only state read or changed.
 */
package models.gp.patient.comm;

import gsim.core.objects.GSimObjectException;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.BroadcastProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.common.Point;
import models.gp.common.Utils;
import models.gp.messages.GPInfoMessage;

import org.apache.log4j.Logger;

public class AdvertiseProtocolReceive extends BroadcastProtocolRespond {
	
	private static transient Logger logger = Logger
			.getLogger(AdvertiseProtocolReceive.class);
	
	private static final long serialVersionUID = 1L;
	
	
	@Override
	public void onMessage(AgentType receiver, Message message) {
		// The logger is fetched again if the static field is null, before any call uses it.
		if (null == logger)
			logger = Logger.getLogger(AdvertiseProtocolReceive.class);	
		
		try{
		
			// A receiver that is not a RuntimeAgent or does not inherit from Consumer, or a
			// message that is not a GPInfoMessage, is ignored without a log entry.
			if( !(receiver instanceof RuntimeAgent) ) return;
	
			RuntimeAgent theReceiver = (RuntimeAgent) receiver;
			
			// check whether receiver is really a patient
			if( ! theReceiver.inheritsFrom("Consumer") ) return;			
		
			
			if( !(message instanceof GPInfoMessage) ) return;
			
			GPInfoMessage theMessage = (GPInfoMessage)message; 
			
			Point senderLocation = theMessage.getGPLocation();
			String doctorName = theMessage.getGPName();
			
			// A doctor already in the doctors list under the same name is left untouched, so
			// repeated advertisements never duplicate or refresh an entry.
			if( knowsDoctor(theReceiver, doctorName))
				return;
			
			logger.debug("New doctor " + doctorName);
			Instance newPractice =createNewPractice(theReceiver, doctorName, senderLocation);
			
			
			// max-doctor-list is read as a double, and the list counts as full once its length
			// reaches it; e.g. with 3 and three known practices, the new one goes through
			// replacePractice and may be dropped.
			double maxDoctors = ((NumericalAttribute)theReceiver.getAttribute("properties", "max-doctor-list")).getValue();
			if( theReceiver.getChildInstances("doctors").length >= maxDoctors ){
				replacePractice(theReceiver, newPractice);
			}else {
				theReceiver.addChildInstance("doctors", newPractice);
			}
		
			
		}catch(Exception e){
			// Any exception on the way, including a failed attribute cast, is logged and the
			// advertisement is dropped.
			if(null != logger)
				logger.error("Error", e);
		}
	}
	
	/**
	 * Evicts the known practice farthest from the receiver, but only if it is farther than the new
	 * practice and is not the chosen doctor; otherwise the new practice is discarded. It reads the
	 * new practice's location, so the entry must come from createNewPractice.
	 */
	private void replacePractice(RuntimeAgent receiver, Instance newPractice) {
		Instance worstDoctor = null;
								
		Instance[] knownDoctors = receiver.getChildInstances("doctors");
		Instance[] chosenDoctors = receiver.getChildInstances("chosenDoctor");
		
		Point newPracticeLocation = new Point( 
				((NumericalAttribute)newPractice.getAttribute("location", "x")).getValue(),
				((NumericalAttribute)newPractice.getAttribute("location", "y")).getValue()
			);
		
		Point receiverLocation = new Point(
				((NumericalAttribute)receiver.getAttribute("location", "x")).getValue(),
				((NumericalAttribute)receiver.getAttribute("location", "y")).getValue()
		);
		
		// minDistance starts at the new practice's distance and rises to each farther candidate;
		// e.g. with the new practice at 2 and known ones at 1, 3 and 5, it picks 3 and then 5, so
		// the one at 5 is replaced.
		double minDistance = Utils.calculateDistance(receiverLocation, newPracticeLocation);
		
		Instance chosenDoctor = null;
		if(chosenDoctors.length > 0)	
			chosenDoctor =  chosenDoctors[0];
		
		for (Instance doctor : knownDoctors) {
			
			Point knownLocation = new Point(
					((NumericalAttribute)doctor.getAttribute("location", "x")).getValue(),
					((NumericalAttribute)doctor.getAttribute("location", "y")).getValue()
				);
			
			
			double distance = Utils.calculateDistance(receiverLocation, knownLocation);
			if(distance > minDistance) {
				if(chosenDoctor != null) {
					// The match is by name against the first chosenDoctor entry; when that entry
					// is the farthest it is skipped, and the next farthest one that is still
					// beyond the new practice stays the candidate.
					if(doctor.getName().equals(chosenDoctor.getName())) {
						if (null != logger)
							logger.debug("worst doctor is also the chosen doctor - do no exchange");
					}else {
						worstDoctor = doctor;
						minDistance = distance;
					}
				}else {
					worstDoctor = doctor;
					minDistance = distance;
				}
				
				
			}
		}
		
		//"only" replace if new practice is closer than existing one:
		if(worstDoctor != null) {
			receiver.removeChildInstance("doctors", worstDoctor.getName());
			receiver.addChildInstance("doctors", newPractice);
		}
	}

	
	/**
	 * Builds a detached practice instance from the doctors list type of the receiver's definition
	 * and fills in location x, y and list name; it is not added to any list here.
	 */
	private Instance createNewPractice(RuntimeAgent theReceiver,
			String doctorName, Point senderLocation) throws GSimObjectException {
		Frame listType = theReceiver.getDefinition().getListType("doctors");
		Instance doctor = new Instance(doctorName, listType);
		
		
		NumericalAttribute xAtt =(NumericalAttribute) doctor.getAttribute("location", "x");
		NumericalAttribute yAtt =(NumericalAttribute) doctor.getAttribute("location", "y");

		xAtt.setValue(senderLocation.getX());
		yAtt.setValue(senderLocation.getY());

		StringAttribute nameAtt = (StringAttribute) doctor.getAttribute("list", "name");

		nameAtt.setValue(doctorName);
		
		doctor.setAttribute("location", xAtt);
		doctor.setAttribute("location", yAtt);
		
		doctor.setAttribute("list", nameAtt);
		
		return doctor;
	}
	
	
	private boolean knowsDoctor(RuntimeAgent cons, String doctorName) {
		Instance child = cons.getChildInstance("doctors", doctorName);
		
		return child != null ? true : false; 
	}
	
}
