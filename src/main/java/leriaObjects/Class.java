/*
 * A class with an id registered as a new UniqueId, a label and an optional parent id found among
 * ids made before. exportXML writes the parent attribute only when one is set.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

import leriaTypes.UniqueId;

public class Class {

	private UniqueId id;
	private String label;
	/** the parent part until the parent class of the same group is set, null when there is none */
	private UniqueId parent;

	public Class(String id, String label) {
		this.id = new UniqueId(id);
		this.label = label;
	}

	/**
	 * The parent's id must already exist, since find returns null otherwise and the class then
	 * exports with no parent.
	 */
	public Class(String id, String parentPartId, String label) {
		this(id, label);
		this.parent = UniqueId.find(parentPartId);
	}

	public UniqueId getId() {
		return this.id;
	}

	public boolean getParent_bool() {
		return this.parent != null;
	}

	public UniqueId getParent() {
		return this.parent;
	}

	public void setParent(UniqueId parent) {
		this.parent = parent;
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t\t\t\t<class id=\"" + this.id.getId() + "\""
				+ (this.parent != null ? " parent=\"" + this.parent.getId() + "\"" : "")
				+ " label=\"" + this.label + "\"/>\n");
	}
}
