/*
 * Sorts matches with distances NaN, 3 and 1 using NameAndNumComparator and expects 1, 3, NaN.
 * JUnit's double assertEquals treats NaN as equal to NaN, so the last check passes only when NaN
 * ends up last.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NameAndNumComparatorTest
{
	@Test
	public void ordersByAscendingDistanceWithNaNLast()
	{
		NameAndNum[] matches = new NameAndNum[3];
		double[] distances = { Double.NaN, 3, 1 };
		for (int i = 0; i < matches.length; i++)
		{
			matches[i] = new NameAndNum();
			matches[i].num = distances[i];
		}
		Arrays.sort(matches, new NameAndNumComparator());
		assertEquals(1, matches[0].num, 0);
		assertEquals(3, matches[1].num, 0);
		assertEquals(Double.NaN, matches[2].num, 0);
	}
}
