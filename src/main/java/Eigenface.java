import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Eigenface
				implements
					FaceRecognition
{
	private double[][] eigVector;
	private double[][] normEigVector;
	private double[] eigValue;
	private int width = 1;
	private int height = 1;
	private MediaTracker tracker = new MediaTracker(new Frame());
	private Toolkit tk = Toolkit.getDefaultToolkit();
	int[] avgVals;
	int[][] diffVals;
	private int numImages;
	private double[][] weights;
	private boolean hasTrained = false;
	private String[] imageNames;
	int progress = 0;

	private String matchImage;

	/**
	 * Use specified images as training set for the face recognition algorithm.
	 * This should be performed before attempting anything else like get average
	 * image etc.
	 * 
	 * @param imageNames
	 *            full path names of images to add to the training set
	 */
	@Override
	public void train(String[] imageNames)
	{
		// Must run before any getter or classify; those read the arrays built here.
		this.numImages = imageNames.length;
		this.imageNames = imageNames;

		BufferedImage[] faceImage = new BufferedImage[numImages]; // Array of
		// faces
		for (int i = 0; i < numImages; i++)
		{
			progress = 100 * i / numImages;
			// Create image from filename
			Image image = tk.getImage(imageNames[i]);
			tracker.addImage(image, i);
			try
			{
				// Each image uses its own tracker ID so the wait covers only that image; if
				// interrupted, loading continues with whatever has loaded.
				tracker.waitForID(i);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			faceImage[i] = FaceLibrary.createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
			// Width and height are taken from the last image loaded; every training image is
			// assumed to share these dimensions, since all later arrays are sized from them.
			width = faceImage[i].getWidth();
			height = faceImage[i].getHeight();
		}

		// Calculate average intensity per pixel over all images
		avgVals = new int[width * height];
		for (int i = 0; i < numImages; i++)
		{
			for (int x = 0; x < width; x++)
			{
				for (int y = 0; y < height; y++)
				{
					int srcPixel = faceImage[i].getRGB(x, y);
					// Pixels are flattened row by row as x + y * width; the red channel stands for
					// intensity because the images are grayscale.
					avgVals[x + y * width] += new Color(srcPixel).getRed();
				}
			}
		}
		for (int i = 0; i < width * height; i++)
		{
			// Integer division truncates the mean, e.g. a pixel total of 10 over 4 images gives 2.
			avgVals[i] /= numImages;
		}

		diffVals = new int[numImages][width * height];

		for (int i = 0; i < numImages; i++)
			diffVals[i] = subtractAverage(faceImage[i]);

		double[][] diffData = new double[numImages][width * height];
		for (int i = 0; i < numImages; i++)
		{
			for (int x = 0; x < width * height; x++)
				diffData[i][x] = diffVals[i][x];
		}

		Matrix mA = new Matrix(diffData);
		Matrix mATrans = mA.transpose();
		// A is numImages rows by width*height columns, so this product is only numImages x
		// numImages; for 4 images of 100x100 it is 4x4 instead of 10000x10000.
		Matrix mCovar = mA.times(mATrans); // Covariance matrix

		// eig() from JAMA returns the eigen decomposition of the matrix
		EigenvalueDecomposition E = mCovar.eig();
		eigValue = diag(E.getD().getArray());
		eigVector = E.getV().getArray();

		// The eigenvectors of the small numImages x numImages matrix A*A^T are the columns of V;
		// V^T times A maps them back to pixel space, so each row becomes an eigenface of
		// width*height values without forming the full pixel covariance matrix.
		Matrix mEigVector = new Matrix(eigVector, numImages, numImages);
		Matrix mEigFaces = mEigVector.transpose().times(mA);
		eigVector = mEigFaces.getArray();

		normEigVector = new double[eigVector.length][eigVector[0].length];

		for (int i = 0; i < numImages; i++)
		{
			// Each eigenface is scaled to unit length and keeps its signs, so the weights are
			// projections onto an orthonormal basis.
			double norm = 0;
			for (int j = 0; j < eigVector[i].length; j++)
			{
				norm += eigVector[i][j] * eigVector[i][j];
			}
			for (int j = 0; j < eigVector[i].length; j++)
			{
				normEigVector[i][j] = eigVector[i][j] / Math.sqrt(norm);
			}
		}

		// weight per image i with respect to eigenvector j
		weights = new double[numImages][numImages];
		for (int image = 0; image < numImages; image++) // For each weight
		{ // For each eigenvector
			for (int j = 0; j < numImages; j++)
			{
				double temp = 0.0;
				// dot product temp = normEigVec * (w - m)
				for (int pix = 0; pix < width * height; pix++)
					temp += normEigVector[j][pix] * diffVals[image][pix];
				// Weights keep their signs, so classification compares signed projections.
				weights[image][j] = temp;
			}
		}

		hasTrained = true;
		progress = 100;
	}

	/**
	 * Return the average image that was generated on training. If called before
	 * training then will return an empty image.
	 * 
	 * @return Average image generated during training, if called before
	 *         training returns empty image
	 */
	@Override
	public BufferedImage getAverageImage()
	{
		BufferedImage averageImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		// Before training width and height are 1, so this returns a 1x1 blank image.
		if (!hasTrained) return averageImage;

		byte[] avgValsByte = new byte[width * height];
		for (int i = 0; i < width * height; i++)
		{
			// Averages lie in 0..255, and the byte cast keeps the low 8 bits, which the gray
			// raster reads as the same value.
			avgValsByte[i] = (byte) avgVals[i];
		}
		WritableRaster wr = averageImage.getRaster();
		wr.setDataElements(0, 0, width, height, avgValsByte);

		return averageImage;
	}

	/**
	 * Return difference between training images and the average image. If
	 * called before training will return an empty array. Difference images can
	 * contain negative values so are represented as integers that need
	 * normalising.
	 * 
	 * @return Difference between training images and average image, or empty
	 *         images if called before training
	 */
	@Override
	public BufferedImage[] getDiffImages()
	{
		// Before training numImages is 0, so an empty array is returned.
		BufferedImage[] bi = new BufferedImage[numImages];
		for (int i = 0; i < numImages; i++)
			bi[i] = FaceLibrary.getNormalisedImage(diffVals[i], width, height);
		return bi;
	}

	/**
	 * Return eigen faces generated from training. If called before training
	 * will return an empty array. Difference images can contain negative
	 * values so are represented as integers that need normalising.
	 * 
	 * @return Eigenfaces generated from training, or empty images if called
	 *         before training
	 */
	@Override
	public BufferedImage[] getEigenfaces()
	{
		BufferedImage bi[] = new BufferedImage[numImages];
		for (int i = 0; i < numImages; i++)
			bi[i] = FaceLibrary.getNormalisedImage(eigVector[i], width, height);
		return bi;
	}

	/**
	 * Return sorted array of NameAndNum objects representing filenames that
	 * match with the image in the specified file, sorted from most to least
	 * likely match. This method requires training to have been performed before
	 * it is called.
	 * 
	 * @param imageName
	 *            full path name of image to classify
	 * @return sorted array of NameAndNum objects representing matches
	 * @throws Exception
	 *             if called before training has taken place
	 */
	@Override
	public NameAndNum[] classify(String imageName) throws Exception
	{
		if (!hasTrained) throw new Exception("Must perform training before classification");
		// Create image from filename
		Image image = tk.getImage(imageName);
		// ID 1 is reused for the query image; the tracker may also hold a training image under
		// that ID, and waitForID waits for all of them.
		tracker.addImage(image, 1);
		try
		{
			tracker.waitForID(1);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		tracker.removeImage(image, 1);
		BufferedImage face = FaceLibrary.createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
		int[] imageDiff = subtractAverage(face);
		double[] weight = new double[numImages];
		for (int i = 0; i < numImages; i++) // For each weight
		{
			// For each Eigenvector
			for (int j = 0; j < numImages; j++)
			{
				double temp = 0.0;
				// temp = normEigVec * (w - m)
				for (int pix = 0; pix < width * height; pix++)
					temp += normEigVector[j][pix] * imageDiff[pix];
				// The outer loop only repeats the same work; weight[j] depends on j alone.
				weight[j] = temp;
			}
		}

		NameAndNum[] likeness = new NameAndNum[numImages];
		for (int i = 0; i < numImages; i++)
		{
			likeness[i] = new NameAndNum();
			// Smaller distance means a closer match, so the ascending sort puts the best match
			// first.
			double num = FaceLibrary.euclideanDistance(weight, weights[i]);
			likeness[i].num = num;
			likeness[i].name = imageNames[i];
		}

		NameAndNumComparator nc = new NameAndNumComparator();
		Arrays.sort(likeness, nc);

		for (int i = 0; i < numImages; i++)
		{
			System.out.println("Match " + i + " (" + likeness[i].name + ") has likeness of " + likeness[i].num + "%");
		}

		return likeness;
	}

	/**
	 * The image must match the trained width and height, or the pixel loops go out of bounds or
	 * skip pixels.
	 */
	private int[] subtractAverage(BufferedImage image)
	{
		int[] difference = new int[width * height];
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				int orig = new Color(image.getRGB(x, y)).getRed();
				int avg = avgVals[x + y * width];
				difference[x + y * width] = (orig - avg);
			}
		}
		return difference;
	}

	public static void main(String[] args)
	{
		String[] imageNames = { "face16-1.png", "face2.png", "face3.png", "face4.png" };
		Eigenface e = new Eigenface();
		e.train(imageNames);

		try
		{
			ImageIO.write(e.getAverageImage(), "png", new File("average.png"));
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		BufferedImage[] bi = e.getDiffImages();
		for (int i = 0; i < bi.length; i++)
			try
			{
				ImageIO.write(bi[i], "png", new File("diff-" + i + ".png"));
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}

		bi = e.getEigenfaces();
		for (int i = 0; i < bi.length; i++)
			try
			{
				ImageIO.write(bi[i], "png", new File("eig-" + i + ".png"));
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}

		try
		{
			e.classify("face2.png");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the main diagonal of a square matrix, which holds the eigenvalues of JAMA's D
	 * matrix.
	 */
	static double[] diag(double[][] m)
	{
		double[] d = new double[m.length];
		for (int i = 0; i < m.length; i++)
			d[i] = m[i][i];
		return d;
	}

	public int getProgress()
	{
		return progress;
	}
}
