package models.gp.data;

/**
 * Mutable record of one patient at one time step. It links the patient's PatientIF and its
 * Condition object, and keeps the doctor only as a String. Its name, simID and time match the
 * three fields of RT_PatientPK.
 */
public class RT_Patient {

	private Condition condition;

	/**
	 * Stored as given; nothing here computes it, though Utils.calculateDistance yields values of
	 * this type.
	 */
	private double distance;

	/**
	 * A plain string, not a DoctorIF reference, so no link to a doctor object is kept.
	 */
	private String doctor;

	private double effort;

	private String name;

	private PatientIF patient;

	private String simID;

	private int time;

	private double utility;

	private int waitingTime;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Condition getCondition() {
		return condition;
	}

	public String getDoctor() {
		return doctor;
	}

	public double getEffort() {
		return effort;
	}

	public String getName() {
		return name;
	}

	public PatientIF getPatient() {
		return patient;
	}

	public String getSimID() {
		return simID;
	}

	public int getTime() {
		return time;
	}

	public double getUtility() {
		return utility;
	}

	public int getWaitingTime() {
		return waitingTime;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public void setEffort(double effort) {
		this.effort = effort;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPatient(PatientIF patient) {
		this.patient = patient;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setUtility(double utility) {
		this.utility = utility;
	}

	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
	}
}
