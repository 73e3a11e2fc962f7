package valleRo;

import java.util.ArrayList;
import java.util.Random;

/**
 * Draws ids at random, each with a chance proportional to its weight.<br />
 * The weights need not add up to 1, an id added twice weighs twice and an id of weight 0 is never drawn.
 */
public class DistributionGenerator {

	private Random rand;
	private ArrayList<String> ids = new ArrayList<>();
	private ArrayList<Double> weights = new ArrayList<>();

	public DistributionGenerator(int seed) {
		this.rand = new Random(seed);
	}

	public void addID(String id, double weight) {
		this.ids.add(id);
		this.weights.add(weight);
	}

	public void removeID(String id) {
		for (int i = this.ids.size() - 1; i >= 0; i--) {
			if (this.ids.get(i).equals(id)) {
				this.ids.remove(i);
				this.weights.remove(i);
			}
		}
	}

	/** @return an id drawn with a chance proportional to its weight, null when no id has a weight */
	public String getRandomID() {
		double r = this.rand.nextDouble() * this.weights.stream().mapToDouble(w -> w).sum();
		double sum = 0;
		for (int i = 0; i < this.ids.size(); i++) {
			sum += this.weights.get(i);
			if (r < sum) {
				return this.ids.get(i);
			}
		}
		return null;
	}
}
