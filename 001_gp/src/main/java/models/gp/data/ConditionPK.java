package models.gp.data;

import java.io.Serializable;

/**
 * Composite key of simID and name; two keys are equal only when both fields match.
 */
public class ConditionPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private String simID;

	private String name;

	public String getName() {
		return name;
	}

	public String getSimID() {
		return simID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	@Override
	public int hashCode() {
		// Returns 1 for every key, so hashed collections decide matches entirely through equals.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof ConditionPK) {
			ConditionPK for_comparison = (ConditionPK) obj;

			// A key whose own name or simID is null throws here instead of comparing.
			if (for_comparison.getName().equals(getName()) && for_comparison.getSimID().equals(getSimID())) {
				return true;
			}
		}
		return false;
	}

}
