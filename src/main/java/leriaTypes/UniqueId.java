package leriaTypes;

import java.util.HashMap;

/**
 * Identifier of an object of the instance. Every id made is remembered, so that an object can be found again
 * from its id (e.g. a course from the id of one of its classes).
 */
public class UniqueId {

	private static HashMap<String, UniqueId> ids = new HashMap<>();

	private String id;

	public UniqueId(String id) {
		this.id = id;
		ids.put(id, this);
	}

	public String getId() {
		return this.id;
	}

	public static UniqueId find(String id) {
		return ids.get(id);
	}
}
