/*
 * Checks getNormalisedImage on a 2 by 2 array in row order: -55 lands at (0,0) as black and 200 at
 * (1,1) as white.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.Raster;

import org.junit.Test;

public class FaceLibraryTest
{
	@Test
	public void normalisedImageStretchesMostNegativeToBlackAndLargestToWhite()
	{
		Raster raster = FaceLibrary.getNormalisedImage(new int[] { -55, 0, 100, 200 }, 2, 2).getRaster();
		assertEquals(0, raster.getSample(0, 0, 0));
		assertEquals(255, raster.getSample(1, 1, 0));
	}
}
