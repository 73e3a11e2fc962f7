package leriaTypes;

/** A whole number of the instance: the capacity of a room, the number of rooms of a session. */
public class IntegerRangeMin {

	private int value;

	public IntegerRangeMin(String value) {
		this.value = Integer.parseInt(value);
	}

	public int getValue() {
		return this.value;
	}
}
