import java.awt.image.BufferedImage;

/**
 * Train must be called first; the other methods depend on state it builds, and classify throws
 * without it.
 */
public interface FaceRecognition
{
	/**
	 * Use specified images as training set for the face recognition algorithm.
	 * This should be performed before attempting anything else like get average
	 * image etc.
	 * 
	 * @param imageNames
	 *            full path names of images to add to the training set
	 */
	public void train(String[] imageNames);

	/**
	 * Return the average image that was generated on training. If called before
	 * training then will return an empty image.
	 * 
	 * @return Average image generated during training, if called before
	 *         training returns empty image
	 */
	public BufferedImage getAverageImage();

	/**
	 * Return difference between training images and the average images. If
	 * called before training will return an empty array. Difference images can
	 * contain negative values so are represented as integers that need
	 * normalising.
	 * 
	 * @return Difference between training images and average image, or empty
	 *         images if called before training
	 */
	public BufferedImage[] getDiffImages();

	/**
	 * Return eigen faces generated from training. If called before training
	 * will return an empty array. Difference images can contain negative
	 * values so are represented as integers that need normalising.
	 * 
	 * @return Eigenfaces generated from training, or empty images if called
	 *         before training
	 */
	public BufferedImage[] getEigenfaces();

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
	public NameAndNum[] classify(String imageName) throws Exception;
	
	/**
	 * Reports training progress for callers that poll while work runs.
	 */
	public int getProgress();
}
