/*
 * Static helpers: one turns an AWT Image into a BufferedImage of a chosen pixel type, one measures
 * the Euclidean distance between two weight vectors, and two stretch signed pixel values onto a 0
 * to 255 grayscale image.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class FaceLibrary
{
	public static BufferedImage createBufferedImage(Image image, int imageType)
	{
		// The image must already be loaded, because getWidth(null) and getHeight(null) return -1
		// while the size is unknown.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), imageType);
		Graphics2D g2 = bi.createGraphics();
		g2.drawImage(image, null, null);
		g2.dispose();
		return bi;
	}

	public static double euclideanDistance(double[] d1, double[] d2)
	{
		if (d1.length != d2.length)
		{
			System.err.println("ERROR: arrays must be the same size");
			return 0;
		}
		double distance = 0;
		for (int i = 0; i < d1.length; i++)
			distance += (d1[i] - d2[i]) * (d1[i] - d2[i]);
		return Math.sqrt(distance);
	}

	public static BufferedImage getNormalisedImage(double[] image, int width, int height)
	{
		int[] imageInt = new int[image.length];
		for (int i = 0; i < image.length; i++) {
			// The cast truncates toward zero, so -2.7 becomes -2.
			imageInt[i] = (int) image[i];
		}

		return getNormalisedImage(imageInt, width, height);
	}

	public static BufferedImage getNormalisedImage(int[] image, int width, int height)
	{
		// Both start at 0, so zero always lies in the range. For values -10 to 30, the shift is
		// -10 and the scale is 255/40 = 6.375, so 30 maps to 255.
		int max = 0, min = 0;
		for (int i = 0; i < image.length; i++)
		{
			if (image[i] > max) max = image[i];
			if (image[i] < min) min = image[i];
		}
		double shiftValue = min, scaleFactor = 255.0 / (max - shiftValue);
		byte[] imageByte = new byte[width * height];
		for (int i = 0; i < width * height; i++)
			imageByte[i] = (byte) ((image[i] - shiftValue) * scaleFactor);

		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster wr = bi.getRaster();
		wr.setDataElements(0, 0, width, height, imageByte);
		return bi;
	}

	
}
