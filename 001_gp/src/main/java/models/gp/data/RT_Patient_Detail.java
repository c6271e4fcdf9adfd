package models.gp.data;

/**
 * Per-step detail row for a patient. It holds doubles for distance, effort and utility, an int
 * waiting time, and a waiting flag. The chosen doctor, its location, the known doctors, the
 * location and the network are all held as plain strings, so their format is whatever the caller
 * sets. No setter checks or links one field to another.
 */
public class RT_Patient_Detail {

	/**
	 * Independent of waitingTime; setting one does not update the other.
	 */
	private boolean waiting;

	private String chosenDoctor;

	private String chosenDoctorLocation;

	private double distance;

	private double effort;

	private String knownDoctors;

	private String location;

	private String name;

	private String network;

	private String simID;

	private int time;

	private double utility;

	private int waitingTime;

	/**
	 * Boolean getter named with the "is" prefix, unlike the others.
	 */
	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public String getChosenDoctor() {
		return chosenDoctor;
	}

	public String getChosenDoctorLocation() {
		return chosenDoctorLocation;
	}

	public double getDistance() {
		return distance;
	}

	public double getEffort() {
		return effort;
	}

	public String getKnownDoctors() {
		return knownDoctors;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getNetwork() {
		return network;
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

	public void setChosenDoctor(String chosenDoctor) {
		this.chosenDoctor = chosenDoctor;
	}

	public void setChosenDoctorLocation(String chosenDoctorLocation) {
		this.chosenDoctorLocation = chosenDoctorLocation;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setEffort(double effort) {
		this.effort = effort;
	}

	public void setKnownDoctors(String knownDoctors) {
		this.knownDoctors = knownDoctors;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNetwork(String network) {
		this.network = network;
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
