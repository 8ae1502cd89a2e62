/*
 * Tests Eigenface in three ways. Running main must write nine 92 by 112 images and rank face2.png
 * first. After training, each distance that classify reports must equal the plain pixel distance
 * between difference images. Calling classify before train must throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EigenfaceTest
{
	@Test
	public void programWritesItsImagesAndMatchesFace2First() throws Exception
	{
		// Each file is deleted first, so a successful read below proves this run wrote it.
		String[] written = { "average.png", "diff-0.png", "diff-1.png", "diff-2.png", "diff-3.png", "eig-0.png", "eig-1.png",
			"eig-2.png", "eig-3.png" };
		for (String name : written)
			new File(name).delete();

		// main runs with no arguments, and its console output is captured.
		String printed = Printed.by(Eigenface::main);

		for (String name : written)
		{
			BufferedImage image = ImageIO.read(new File(name));
			assertEquals(name, 92, image.getWidth());
			assertEquals(name, 112, image.getHeight());
		}
		assertTrue(printed, printed.startsWith("Match 0 (face2.png) has likeness of "));
	}

	@Test
	public void distancesBetweenTrainingFacesAreTheirPixelDistances() throws Exception
	{
		// The eigenfaces are an orthonormal basis of the difference images, so projecting keeps distances.
		Eigenface eigenface = new Eigenface();
		List<String> names = Arrays.asList("face16-1.png", "face2.png", "face3.png", "face4.png");
		eigenface.train(names.toArray(new String[0]));
		for (NameAndNum match : eigenface.classify("face2.png"))
		{
			// diffVals rows follow the training order, so indexOf gives the match's row; face2.png
			// is at index 1, so diffVals[1] is the probe's own difference.
			int[] other = eigenface.diffVals[names.indexOf(match.name)];
			double squares = 0;
			for (int p = 0; p < other.length; p++)
				squares += Math.pow(eigenface.diffVals[1][p] - other[p], 2);
			// The allowed error of 1e-6 absorbs floating rounding in the projection.
			assertEquals(match.name, Math.sqrt(squares), match.num, 1e-6);
		}
	}

	@Test(expected = Exception.class)
	public void classifyBeforeTrainThrows() throws Exception
	{
		new Eigenface().classify("face2.png");
	}
}
