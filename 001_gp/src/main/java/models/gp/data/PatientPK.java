package models.gp.data;

import java.io.Serializable;

/**
 * Key of simID and name for a patient, matching PatientIF's identity fields; equal only when both
 * strings match.
 */
public class PatientPK implements Serializable {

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
		// Constant for all keys, so equals decides any match in hashed collections.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof PatientPK) {
			PatientPK for_comparison = (PatientPK) obj;

			if (for_comparison.getName().equals(getName()) && for_comparison.getSimID().equals(getSimID())) {
				return true;
			}
		}
		return false;
	}

}
