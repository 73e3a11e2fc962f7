/*
 * A room with an id registered as a UniqueId, a capacity, a label, a type and a department.
 * exportXML writes only id, capacity and label, as a room element one tab deep.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

import leriaTypes.IntegerRangeMin;
import leriaTypes.UniqueId;

public class Room {

	private UniqueId id;
	private IntegerRangeMin capacity;
	private String label;
	private String type;
	/**
	 * The department starts empty, not null, until setDpt is called.
	 */
	private String dpt = "";
	/** position of the room in the list of rooms */
	public int count;

	public Room(String id, int capacity, String label, String type) {
		this.id = new UniqueId(id);
		// The capacity goes through a string so IntegerRangeMin can parse it back: 30 becomes
		// "30", then 30 again.
		this.capacity = new IntegerRangeMin(capacity + "");
		this.label = label;
		this.type = type;
	}

	public UniqueId getId() {
		return this.id;
	}

	public IntegerRangeMin getCapacity() {
		return this.capacity;
	}

	public String getType() {
		return this.type;
	}

	public String getDpt() {
		return this.dpt;
	}

	public void setDpt(String dpt) {
		this.dpt = dpt;
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t<room id=\"" + this.id.getId() + "\" capacity=\"" + this.capacity.getValue() + "\" label=\"" + this.label + "\"/>\n");
	}
}
