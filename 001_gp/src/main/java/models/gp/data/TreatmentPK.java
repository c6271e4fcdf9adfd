/*
 * Composite key of treatment name and sim ID. It mirrors the name and simID fields of Treatment,
 * and equality requires both values to match.
 */
package models.gp.data;

import java.io.Serializable;
import java.util.Objects;

public class TreatmentPK implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String simID;
	public String getName() {
		return name;
	}
	public void setName(String treatmentName) {
		this.name = treatmentName;
	}
	public String getSimID() {
		return simID;
	}
	public void setSimID(String simID) {
		this.simID = simID;
	}
	@Override
	public int hashCode() {
		// A constant hash keeps equal keys in the same bucket, so equals alone decides lookups.
		return 1;
	}
	@Override
	public boolean equals(Object obj) {
		
		if(obj instanceof TreatmentPK)
		{			
			TreatmentPK other = (TreatmentPK)obj;		
			
			return Objects.equals(other.getName(), this.getName()) && Objects.equals(other.getSimID(), this.getSimID());
		}
		else
		{
			return false;
		}
	}
}
