package valleRo;

import java.util.HashMap;

/** Sessions per week of each part type of a course. */
public class PartsVolumeDistribution {

	private HashMap<String, Double> sessions;

	public PartsVolumeDistribution(HashMap<String, Double> sessions) {
		this.sessions = sessions;
	}

	public double getSessions(String partType) {
		return this.sessions.get(partType);
	}
}
