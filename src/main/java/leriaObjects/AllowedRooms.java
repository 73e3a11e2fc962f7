/*
 * Holds the rooms a set of sessions may use and writes them as an allowedRooms element three tabs
 * deep. The element's sessionRooms is the whole number, and each room adds a line with its id.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import leriaTypes.IntegerRangeMin;

public class AllowedRooms {

	private List<Room> rooms;
	private IntegerRangeMin sessionRooms;

	public AllowedRooms(List<Room> rooms, IntegerRangeMin sessionRooms) {
		this.rooms = rooms;
		this.sessionRooms = sessionRooms;
	}

	public List<Room> getRooms() {
		return this.rooms;
	}

	public void exportXML(FileWriter writer) throws IOException {
		// An empty list writes nothing at all, not even an empty element.
		if (this.rooms.isEmpty()) {
			return;
		}
		writer.write("\t\t\t<allowedRooms sessionRooms=\"" + this.sessionRooms.getValue() + "\">\n");
		for (Room room : this.rooms) {
			writer.write("\t\t\t\t<room refId=\"" + room.getId().getId() + "\"/>\n");
		}
		writer.write("\t\t\t</allowedRooms>\n");
	}
}
