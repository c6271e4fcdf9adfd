package models.gp.data;

/**
 * Links one Condition to one Treatment within a simulation, with a p_certainty value and an id.
 * The names are kept as strings beside the object references.
 */
public class ConditionTreatment {

	/**
	 * Plain long id; nothing in this class assigns it except setId.
	 */
	private long id;

	private Condition condition;

	private Treatment treatment;

	private String simID;

	/**
	 * Stored apart from the treatment reference; setTreatment does not update it, so the two can
	 * differ.
	 */
	private String treatmentName;

	/**
	 * Likewise independent of the condition reference and set only through setConditionName.
	 */
	private String conditionName;

	private double p_certainty;

	public Treatment getTreatment() {
		return treatment;
	}

	public void setTreatment(Treatment treatment) {
		this.treatment = treatment;
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public String getTreatmentName() {
		return treatmentName;
	}

	public void setTreatmentName(String treatmentName) {
		this.treatmentName = treatmentName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Condition getCondition() {
		return condition;
	}

	public double getP_certainty() {
		return p_certainty;
	}

	public String getSimID() {
		return simID;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setP_certainty(double p_certainty) {
		this.p_certainty = p_certainty;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}
}
