/*
 * Holds a condition's name and simulation id together with its set of ConditionTreatment links.
 */
package models.gp.data;

import java.util.HashSet;
import java.util.Set;

public class Condition {

	private String simID;

	private String name;

	/**
	 * Starts empty, so getTreatments is non-null unless null is passed to setTreatments; the
	 * getter hands out this live set.
	 */
	private Set<ConditionTreatment> treatments = new HashSet<ConditionTreatment>();

	public String getName() {
		return name;
	}

	public String getSimID() {
		return simID;
	}

	public Set<ConditionTreatment> getTreatments() {
		return treatments;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setTreatments(Set<ConditionTreatment> treatments) {
		this.treatments = treatments;
	}

}
