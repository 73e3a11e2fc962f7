package leriaTypes;

/** An error of the configuration, of the given kind. */
public class HandledException extends Exception {

	public HandledException(String kind, String message) {
		super(kind + ": " + message);
	}
}
