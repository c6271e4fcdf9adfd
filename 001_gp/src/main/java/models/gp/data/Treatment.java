/*
 * Mutable bean for a treatment within one simulation run: a name, a sim ID, an effort value and
 * the set of condition–treatment links that refer to it.
 */
package models.gp.data;

import java.util.HashSet;
import java.util.Set;

public class Treatment {

	/**
	 * Starts as an empty set, so the getter returns non-null until a setter call replaces it. The
	 * setter stores the given reference as is.
	 */
	private Set<ConditionTreatment> conditionTreatments = new HashSet<ConditionTreatment>();
	private double effort;
	private String name;
	private String simID;
	public Set<ConditionTreatment> getConditionTreatments() {
		return conditionTreatments;
	}
	public void setConditionTreatments(Set<ConditionTreatment> conditionTreatments) {
		this.conditionTreatments = conditionTreatments;
	}
	public double getEffort() {
		return effort;
	}
	public String getName() {
		return name;
	}
	public String getSimID() {
		return simID;
	}
	public void setEffort(double effort) {
		this.effort = effort;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSimID(String simID) {
		this.simID = simID;
	}
}
