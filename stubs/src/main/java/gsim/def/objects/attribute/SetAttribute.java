/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetAttribute extends Attribute {

	private static final long serialVersionUID = 1L;

	private List<String> entries = new ArrayList<String>();

	public SetAttribute(String name, String[] entries) {
		super(name);
		this.entries.addAll(Arrays.asList(entries));
	}

	public String[] getEntries() {
		return entries.toArray(new String[entries.size()]);
	}

	public void addEntry(String entry) {
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
	}

	public void removeAllEntries() {
		entries.clear();
	}

	public Attribute copy() {
		return new SetAttribute(getName(), getEntries());
	}
}
