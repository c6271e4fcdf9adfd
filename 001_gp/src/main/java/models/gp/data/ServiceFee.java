package models.gp.data;

/**
 * Fee amount for a treatment within a simulation, holding both a Treatment reference and its name
 * as a string.
 */
public class ServiceFee {

	private double fee;

	private String simID;

	private Treatment treatment;

	/**
	 * Not derived from the treatment reference; setTreatment leaves it unchanged.
	 */
	private String treatmentName;

	public double getFee() {
		return fee;
	}

	public String getTreatmentName() {
		return treatmentName;
	}

	public void setTreatmentName(String treatmentName) {
		this.treatmentName = treatmentName;
	}

	public String getSimID() {
		return simID;
	}

	public Treatment getTreatment() {
		return treatment;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setTreatment(Treatment treatment) {
		this.treatment = treatment;
	}

}
