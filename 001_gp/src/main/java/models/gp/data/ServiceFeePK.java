/*
 * Composite key made of a sim ID and a treatment name. Two keys are equal when both fields match,
 * and either field may be null on both sides.
 */
package models.gp.data;

import java.io.Serializable;
import java.util.Objects;

public class ServiceFeePK implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String simID;
	private String treatmentName;
	public String getTreatmentName() {
		return treatmentName;
	}
	public void setTreatmentName(String treatmentName) {
		this.treatmentName = treatmentName;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getSimID() {
		return simID;
	}
	public void setSimID(String simID) {
		this.simID = simID;
	}
	@Override
	public int hashCode() {
		// Every instance hashes to 1, so this stays consistent with equals whatever the fields
		// hold. Hash-based collections then tell keys apart through equals alone.
		return 1;
	}
	@Override
	public boolean equals(Object obj) {
		
		if(obj instanceof ServiceFeePK)
		{			
			ServiceFeePK other = (ServiceFeePK)obj;		
			
			return Objects.equals(other.getTreatmentName(), this.getTreatmentName()) && Objects.equals(other.getSimID(), this.getSimID());
		}
		else
		{
			return false;
		}
	}
}
