package models.gp.data;

/**
 * Mutable record of one doctor's figures at one time step. It holds a DoctorIF reference along
 * with doubles for effort, income, welfare and utility, and ints for list size, counts,
 * consultations and waiting list. Its name, simID and time fields are the three that RT_DoctorPK
 * compares. Every setter stores its argument unchecked, so ranges and consistency between the
 * fields rest with the caller.
 */
public class RT_Doctor {

	private double baseEffort;

	/**
	 * Separate from name below; setDoctor does not change name, so the two can refer to different
	 * doctors.
	 */
	private DoctorIF doctor;

	private double income;

	private int listSize;

	private String name;

	/**
	 * This count and the referral and treatment counts are ints that start at zero and change only
	 * through their setters.
	 */
	private int nothingCount;

	private int optimalConsultations;

	private double patientWelfare;

	private int plannedConsultations;

	private int referralCount;

	private String simID;

	/**
	 * An int step number; the same doctor at times 3 and 4 gives two distinct records under
	 * RT_DoctorPK.
	 */
	private int time;

	private double totalEffort;

	private int treatmentCount;

	private double utility;

	private int waitingList;

	public double getBaseEffort() {
		return baseEffort;
	}

	public DoctorIF getDoctor() {
		return doctor;
	}

	public double getIncome() {
		return income;
	}

	public int getListSize() {
		return listSize;
	}

	public String getName() {
		return name;
	}

	public int getNothingCount() {
		return nothingCount;
	}

	public int getOptimalConsultations() {
		return optimalConsultations;
	}

	public double getPatientWelfare() {
		return patientWelfare;
	}

	public int getPlannedConsultations() {
		return plannedConsultations;
	}

	public int getReferralCount() {
		return referralCount;
	}

	public String getSimID() {
		return simID;
	}

	public int getTime() {
		return time;
	}

	public double getTotalEffort() {
		return totalEffort;
	}

	public int getTreatmentCount() {
		return treatmentCount;
	}

	public double getUtility() {
		return utility;
	}

	public int getWaitingList() {
		return waitingList;
	}

	public void setBaseEffort(double baseEffort) {
		this.baseEffort = baseEffort;
	}

	public void setDoctor(DoctorIF doctor) {
		this.doctor = doctor;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNothingCount(int nothingCount) {
		this.nothingCount = nothingCount;
	}

	public void setOptimalConsultations(int optimalConsultations) {
		this.optimalConsultations = optimalConsultations;
	}

	public void setPatientWelfare(double patientWelfare) {
		this.patientWelfare = patientWelfare;
	}

	public void setPlannedConsultations(int plannedConsultations) {
		this.plannedConsultations = plannedConsultations;
	}

	public void setReferralCount(int referralCount) {
		this.referralCount = referralCount;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTotalEffort(double totalEffort) {
		this.totalEffort = totalEffort;
	}

	public void setTreatmentCount(int treatmentCount) {
		this.treatmentCount = treatmentCount;
	}

	public void setUtility(double utility) {
		this.utility = utility;
	}

	public void setWaitingList(int waitingList) {
		this.waitingList = waitingList;
	}
}
