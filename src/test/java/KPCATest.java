/*
 * Tests KPCA in three ways. main must write averageFace.png and print a finite likeness for each
 * training face. classify must report a match image only for a trained face, and each KPC image
 * must reach white. Calling classify without training must leave no match and must not throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

public class KPCATest
{
	/**
	 * These are the five faces main is expected to train on; the first test checks main's average
	 * and printed lines against them.
	 */
	static final String[] FACES = { "face1.png", "face2.png", "face3.png", "face4.png", "face5.png" };

	@Test
	public void programWritesAverageAndPrintsAFiniteLikenessForEachFace() throws Exception
	{
		new File("averageFace.png").delete();
		String printed = Printed.by(KPCA::main);

		// Each pixel of the average is the mean grey level of the faces, cut to a whole level and
		// stored in a grey image, which may move it by one more.
		BufferedImage average = ImageIO.read(new File("averageFace.png"));
		// Pixels are flattened in row order: pixel p sits at x = p % 92 and y = p / 92, so p = 100
		// is at (8, 1).
		double[] sum = new double[92 * 112];
		for (String face : FACES)
		{
			BufferedImage image = ImageIO.read(new File(face));
			for (int p = 0; p < sum.length; p++)
				sum[p] += new Color(image.getRGB(p % 92, p / 92)).getRed();
		}
		for (int p = 0; p < sum.length; p++)
			assertEquals("pixel " + p, sum[p] / FACES.length, new Color(average.getRGB(p % 92, p / 92)).getRed(), 2);
		for (String face : FACES)
		{
			// Pattern.quote makes the dot in the file name literal, and the newline ties the match
			// to the end of that printed line.
			Matcher likeness = Pattern.compile("Input image has (\\S+) likeness to image " + Pattern.quote(face) + "\n").matcher(printed);
			assertTrue(printed, likeness.find());
			double distance = Double.parseDouble(likeness.group(1));
			assertTrue(face + ": " + distance, Double.isFinite(distance));
			// face1.png alone must be at exactly 0, since main's input image is expected to be
			// that face.
			if (face.equals("face1.png")) assertEquals(0.0, distance, 0);
		}
	}

	@Test
	public void classifyFindsOnlyATrainedFaceAndKPCsAreNotBlack()
	{
		KPCA kpca = new KPCA();
		kpca.train(FACES);
		assertEquals(100, kpca.getProgress());
		// The match image is set only when a training image lies at distance 0, so face3.png finds
		// itself.
		kpca.classify("face3.png");
		assertEquals("face3.png", kpca.getMatchImage());
		// face3-1.png is not in the training set, so the match from the previous call must be
		// cleared.
		kpca.classify("face3-1.png");
		assertNull("no training image is at distance 0", kpca.getMatchImage());

		BufferedImage[] kpcs = kpca.getKPCs();
		// There is one KPC image per training face.
		assertEquals(5, kpcs.length);
		for (BufferedImage kpc : kpcs)
		{
			assertEquals(92, kpc.getWidth());
			assertEquals(112, kpc.getHeight());
			// The largest normalised value, 1, is white.
			assertEquals(255, Arrays.stream(kpc.getRaster().getSamples(0, 0, 92, 112, 0, (int[]) null)).max().getAsInt());
		}
	}

	@Test
	public void classifyBeforeTrainFindsNoMatch()
	{
		KPCA kpca = new KPCA();
		// With nothing trained, classify must neither throw nor set a match.
		kpca.classify("face1.png");
		assertNull(kpca.getMatchImage());
	}
}
