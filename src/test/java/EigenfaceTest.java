import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EigenfaceTest
{
	@Test
	public void programWritesItsImagesAndMatchesFace2First() throws Exception
	{
		String[] written = { "average.png", "diff-0.png", "diff-1.png", "diff-2.png", "diff-3.png", "eig-0.png", "eig-1.png",
			"eig-2.png", "eig-3.png" };
		for (String name : written)
			new File(name).delete();

		String printed = Printed.by(Eigenface::main);

		for (String name : written)
		{
			BufferedImage image = ImageIO.read(new File(name));
			assertEquals(name, 92, image.getWidth());
			assertEquals(name, 112, image.getHeight());
		}
		assertTrue(printed, printed.startsWith("Match 0 (face2.png) has likeness of "));
	}

	@Test(expected = Exception.class)
	public void classifyBeforeTrainThrows() throws Exception
	{
		new Eigenface().classify("face2.png");
	}
}
