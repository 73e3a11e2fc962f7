/*
 * Checks DistributionGenerator with a fixed seed. Over 10000 draws the zero-weight id never comes
 * out, while b (weight 1) and c (added twice at 0.5) come out about equally often. After b is
 * removed, and an id that was never added is removed too, only c is drawn.
 */
package valleRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class DistributionGeneratorTest {

	@Test
	void drawsInProportionToTheWeightsAndNeverWhatIsRemovedOrWeighsNothing() {
		DistributionGenerator dg = new DistributionGenerator(7);
		dg.addID("never", 0.0);
		dg.addID("b", 1.0);
		dg.addID("c", 0.5);
		dg.addID("c", 0.5);
		HashMap<String, Integer> drawn = new HashMap<>();
		for (int i = 0; i < 10000; i++) {
			drawn.merge(dg.getRandomID(), 1, Integer::sum);
		}
		assertEquals(null, drawn.get("never"));
		// Each of b and c should get about 5000 draws, so a gap under 400 allows for random
		// spread.
		assertTrue(Math.abs(drawn.get("b") - drawn.get("c")) < 400, drawn.toString());
		dg.removeID("b");
		dg.removeID("departement-general");
		for (int i = 0; i < 100; i++) {
			assertEquals("c", dg.getRandomID());
		}
	}
}
