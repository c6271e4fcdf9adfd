package models.gp.data;

import java.io.Serializable;

/**
 * Key of name, simID and time, identifying one doctor at one step.
 */
public class RT_DoctorPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String simID;

	private int time;

	public String getName() {
		return name;
	}

	public String getSimID() {
		return simID;
	}

	public int getTime() {
		return time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public int hashCode() {
		// A constant hash code for every key, so only equals tells keys apart.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof RT_DoctorPK) {
			RT_DoctorPK for_comparison = (RT_DoctorPK) obj;

			// All three must match; the int time is compared with ==, so ("d1", "s", 3) and ("d1",
			// "s", 4) differ.
			if (for_comparison.getName().equals(getName()) && for_comparison.getSimID().equals(getSimID())
					&& for_comparison.getTime() == getTime()) {
				return true;
			}
		}
		return false;
	}

}
