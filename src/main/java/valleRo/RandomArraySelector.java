package valleRo;

import java.util.Random;

/** Random selection of the teachers of a distribution, from its own seed. */
public class RandomArraySelector {

	private Random rand;

	public RandomArraySelector(int seed) {
		this.rand = new Random(seed);
	}
}
