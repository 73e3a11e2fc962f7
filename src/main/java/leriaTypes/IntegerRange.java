package leriaTypes;

/** A number or a range of numbers of the instance (such as 2 or 1-5), written as it is given. */
public class IntegerRange {

	private String value;

	public IntegerRange(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
