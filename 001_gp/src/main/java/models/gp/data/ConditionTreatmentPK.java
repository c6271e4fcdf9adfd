package models.gp.data;

import java.io.Serializable;

/**
 * Key of a condition name and simulation id; equals requires both strings to match.
 */
public class ConditionTreatmentPK implements Serializable {

	private String conditionName;

	private String simID;

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String name) {
		this.conditionName = name;
	}

	public String getSimID() {
		return simID;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps every key in one bucket; equality rests on equals alone.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof ConditionTreatmentPK) {
			ConditionTreatmentPK for_comparison = (ConditionTreatmentPK) obj;

			// The other key's getConditionName is dereferenced first, so a key with a null
			// condition name throws.
			if (for_comparison.getConditionName().equals(getConditionName()) &&
					for_comparison.getSimID().equals(getSimID())) {
				return true;
			}
		}
		return false;
	}

}
