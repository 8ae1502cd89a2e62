/*
 * Tests Fisherface in three ways. The printed ranking from main must list six matches in ascending
 * order with both p01 images first. Training on three people, two images each, must give thirteen
 * 70 by 70 images, and no difference image may be black. Unseen poses must be ranked nearest their
 * own person, and calling classify before train must throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FisherfaceTest
{
	@Test
	public void programPrintsSixMatchesForFace1NearestFirst()
	{
		// Group 1 captures the file name in brackets, and group 2 captures the number before the
		// percent sign.
		Matcher match = Pattern.compile("Match \\d+ \\((.+)\\) has likeness of (.+)%").matcher(Printed.by(Fisherface::main));
		List<String> names = new ArrayList<String>();
		// Starting at 0 means the first distance must be non-negative, and each later one must be
		// no smaller than the one before it.
		double last = 0;
		while (match.find())
		{
			names.add(match.group(1));
			double distance = Double.parseDouble(match.group(2));
			assertTrue(names.toString(), distance >= last);
			last = distance;
		}
		assertEquals(6, names.size());
		// Sets are compared because the two p01 images may be printed in either order.
		assertEquals(new HashSet<String>(Arrays.asList("p01_01.png", "p01_02.png")), new HashSet<String>(names.subList(0, 2)));
	}

	@Test
	public void imagesOfThreePeopleAreCroppedAndNoDifferenceIsBlack()
	{
		Fisherface fisherface = new Fisherface();
		fisherface.train(new String[] { "face1-1.png", "face1-2.png", "face4-1.png", "face4-2.png", "face15-1.png", "face15-2.png" });
		assertEquals(100, fisherface.getProgress());

		BufferedImage[] diffs = fisherface.getDiffImages();
		List<BufferedImage> images = new ArrayList<BufferedImage>(Arrays.asList(diffs));
		images.addAll(Arrays.asList(fisherface.getEigenfaces()));
		images.add(fisherface.getAverageImage());
		// The thirteen images are the difference images, the eigenfaces and the one average,
		// counted together.
		assertEquals(13, images.size());
		for (BufferedImage image : images)
		{
			assertEquals(70, image.getWidth());
			assertEquals(70, image.getHeight());
		}
		// An image counts as black when its largest band-0 sample over all 70 by 70 pixels is 0.
		for (int i = 0; i < diffs.length; i++)
			assertTrue("difference image " + i + " is black", Arrays.stream(diffs[i].getRaster().getSamples(0, 0, 70, 70, 0, (int[]) null)).max().getAsInt() > 0);
	}

	@Test
	public void otherPosesOfThreePeopleRankTheirOwnPersonFirst() throws Exception
	{
		// Each set shows other faults in the scatter matrices and the bases.
		for (String[] people : new String[][] { { "face11-", "face5-", "face9-" }, { "face3-", "face16-", "face29-" } })
		{
			Fisherface fisherface = new Fisherface();
			fisherface.train(new String[] { people[0] + "1.png", people[0] + "2.png", people[1] + "1.png", people[1] + "2.png", people[2] + "1.png",
				people[2] + "2.png" });
			// Only poses 1 and 2 were trained, so poses 3 to 10 are unseen. Each must rank first
			// an image whose name starts with its own prefix, for example face11-3.png against
			// face11-.
			for (String person : people)
				for (int pose = 3; pose <= 10; pose++)
					assertTrue(person + pose, fisherface.classify(person + pose + ".png")[0].name.startsWith(person));
		}
	}

	/**
	 * The test passes on any exception that classify throws.
	 */
	@Test(expected = Exception.class)
	public void classifyBeforeTrainThrows() throws Exception
	{
		new Fisherface().classify("face1.png");
	}
}
