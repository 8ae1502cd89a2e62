import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Recognises faces by building an eigenface basis from A*A^T and then projecting the between-class
 * and within-class scatter matrices onto that basis. Training images must be ordered person by
 * person, so image i*pic_per+j is picture j of person i.
 */
public class Fisherface implements FaceRecognition{

	/* data members */
	private double[][] eigVector;   //stores the eigen vectors
	private double[][] normEigVector;   //stores the normalized eigen vectors
    private double[][] eigVector_trans;    //stores the eigen vectors transpose
	private double[][] Sb_std;
	private double[][] Sw_std;
	private double[][] Sbb_std;
	private double[][] Sww_std;
	private double[][] PCA;
	private double[][] Fisheig;
	private double[] eigValue;      //stores the eigen values
	private int width=1;
	private int height=1;
	/**
	 * ppl_num*pic_per must not exceed the number of training images, or the class-mean loop
	 * indexes past faceImage.
	 */
	private int ppl_num=3;  //number of people
	private int pic_per=2;  //number of pictures per person
	/**
	 * Tracker IDs are the image indices, so each training image is waited on separately.
	 */
	private MediaTracker tracker = new MediaTracker(new Frame());  //used to wait for images to load
	private Toolkit tk = Toolkit.getDefaultToolkit();	

	/*****
	 * Calculated matrices 
	 ****/

	int[] avgVals;
	int[] ClassMeanVals;
	private BufferedImage averageImage; //image made by merging all training images together

	int[] Sb_temp;
	int[] Sw_temp;
	int[] Meantemp;
	int[][] diffVals;
	int[][] ShapedImage;
	//pixel (x,y) => [x + y*width]
	 
	private int numImages;
	private double[][] weights;  //index [image][eigenface]
	private boolean hasTrained=false; //true if train has been called	
	private String[] imageNames;
	int progress=0;
	private String matchImage;  //matching image filename after classification


	/* 
	 * public void train(String[] imageNames): This method takes a list of image file names
	 * as its input parameters, and performs training.
	 */

public void train(String[] imageNames){

			// An empty list fails later, when the average is divided by numImages, with an
			// ArithmeticException.
			numImages=imageNames.length;
			this.imageNames=imageNames;
			BufferedImage[] faceImage=new BufferedImage[numImages];  //holds the images
			for(int i=0;i<numImages;i++){   //load images
				progress=100*i/numImages;
				System.out.println("processing image "+imageNames[i]);
				Image image = tk.getImage(imageNames[i]);
				tracker.addImage(image,i);
				try {
					tracker.waitForID(i);
				} catch (InterruptedException e) {
					// An interrupt is only logged, so the image may still be partly loaded when it
					// is converted below.
					e.printStackTrace();
				}
				faceImage[i] = FaceLibrary.createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
	int size=70;
				// width and height are overwritten for every image, so the last image's crop fixes
				// the size used everywhere after this. All images should therefore crop to the
				// same size.
				width=faceImage[i].getWidth();
				height=faceImage[i].getHeight();

				//crop a centred square of at most size x size pixels
				int startX = Math.max((width/2)-(size/2),0);
				int startY = Math.max((height/2)-(size/2),0);
				// endX and endY are the crop width and height, not end coordinates. A 100x80 image
				// gives startX=15, startY=5 and a 70x70 crop. A 60x50 image gives startX=0,
				// startY=0 and a 60x50 crop.
				int endX = (startX+size) > width ? width-startX : size;
				int endY = (startY+size) > height ? height-startY : size;

				faceImage[i]=faceImage[i].getSubimage(startX,startY,endX,endY);
				width=endX;
				height=endY;

			}
			
		/********** obtain the average face ****/
			avgVals=new int[width*height];  //first merge all the images together, then divide each pixel by numImages
			for(int i=0;i<numImages;i++){
				System.out.println("Merging with pic "+imageNames[i]);
				for(int x=0;x<width;x++){
					for(int y=0;y<height;y++){
						int srcPixel = faceImage[i].getRGB(x,y);
						// The images are grey, so the red channel holds the grey level.
						avgVals[x+y*width]+=(new Color(srcPixel)).getRed();
					}
				}
			}
			for(int i=0;i<width*height;i++){
					// Integer division truncates, so the average is rounded down.
					avgVals[i]/=numImages;
			}
			// This print needs at least four pixels.
			System.out.println(avgVals[0]+ " "+avgVals[1]+ " "+ avgVals[2]+ " "+avgVals[3]);
			/********** subtract the average face from all images ************/	
			diffVals=new int[numImages][width*height]; //pixel values for each image, minus the average image
			for(int i=0;i<numImages;i++){
				diffVals[i]=subtractAverage(faceImage[i]);
			}
			double[][] a=new double[numImages][width*height];
			for(int i=0;i<numImages;i++){
				for(int x=0;x<width*height;x++){	
						a[i][x]=diffVals[i][x];
				}
			}
			Matrix mA = new Matrix(a);
		Matrix mATrans = mA.transpose();
		// Using the N x N matrix A*A^T instead of the pixel covariance keeps the decomposition
		// small. With six 70x70 images it is 6x6 rather than 4900x4900.
		Matrix mCovar = mA.times(mATrans);
		EigenvalueDecomposition E = mCovar.eig();
		eigValue = diag(E.getD().getArray());
		eigVector = E.getV().getArray();
		Matrix mEigVector = new Matrix(eigVector,numImages,numImages);
			// The eigenvectors are the columns of V, so V^T (N x N) times A (N x P) gives one
			// pixel-length eigenface per row, indexed [face][pixel].
			eigVector = mEigVector.transpose().times(mA).getArray();
		normEigVector=new double [eigVector.length][eigVector[0].length];
		for(int i=0;i<numImages;i++){
				double norm=0.0;
				for(int j=0;j<eigVector[i].length;j++){
						// Each eigenface is scaled to unit length and keeps its signs.
						norm+=eigVector[i][j]*eigVector[i][j];
				}
				for(int j=0;j<eigVector[i].length;j++)
						normEigVector[i][j]=eigVector[i][j]/Math.sqrt(norm);
		}

			/*********Calculating within and between-class scatter matrix*****************/
			/*There are "ppl_num" number of classes. 
			* Each class has "pic_per" number of pictures*/
				
		ShapedImage=new int[numImages][width*height];
		System.out.println("Reshaping images");
		for(int i=0;i<numImages;i++){
						ShapedImage[i]=Reshape(faceImage[i]);
		}
		System.out.println("Calculating ClassMeanValues matrix");
		int[][] ClassMean=new int[ppl_num][width*height];
			for(int i=0; i<ppl_num;i++){
				ClassMeanVals=new int[width*height];
				for(int j=0; j<pic_per;j++){
					for(int x=0;x<width;x++){
						for(int y=0;y<height;y++){
							// This relies on the person-by-person ordering of the training images.
							int srcPixel = faceImage[(i*pic_per)+j].getRGB(x,y);
							ClassMeanVals[x+y*width]+=(new Color(srcPixel)).getRed();
						}
					}
				}
				for(int j=0;j<width*height;j++){
					// Integer division truncates the class mean.
					ClassMeanVals[j]/=pic_per;
				}
			ClassMean[i]=ClassMeanVals;
			}
		
		/*****Calculate Between-Class Scatter Matrix*************/
		double[] Sb_temp=new double[width*height];
			System.out.println("Calculating Between-Class matrix");
			Matrix Sb = new Matrix(width*height,width*height);
				for(int i=0; i<ppl_num;i++){
						for(int j=0;j<width*height;j++)
								Sb_temp[j]=ClassMean[i][j]-avgVals[j];
				// Matrix(double[],1) builds a 1 x P row, so transposing it and multiplying by it
				// gives a P x P outer product. At 70x70 each such matrix holds 4900*4900 doubles,
				// about 192 MB.
				Matrix Sb_matrix=new Matrix(Sb_temp,1);
				System.out.println("Size of Sb_matrix "+Sb_matrix.getRowDimension()+" by "+Sb_matrix.getColumnDimension());
						Matrix Sb_trans = Sb_matrix.transpose();  
						Matrix Sb_sum = Sb_trans.times(Sb_matrix);
				System.out.println("Size of Sb "+Sb.getRowDimension()+" by "+Sb.getColumnDimension());
						Sb = Sb.plusEquals(Sb_sum);	
						Sb_std=Sb.getArray();
				}
		
	/**************Calculate Within-class Scatter Matrix*******************/
		double[] Sw_temp=new double[width*height];
		System.out.println("Calculating Within-Class matrix");        
		Matrix Sw = new Matrix(width*height,width*height);
			for(int i=0; i<ppl_num;i++){            //people
				for(int j=0;j<pic_per;j++){          //pictures per person
					for(int k=0;k<width*height;k++) //pixels in picture
							Sw_temp[k]=ShapedImage[(i*pic_per)+j][k]-ClassMean[i][k];
						Matrix Sw_matrix=new Matrix(Sw_temp,1);
            System.out.println("Size of Sw_matrix "+Sw_matrix.getRowDimension()+" by "+Sw_matrix.getColumnDimension());
						Matrix Sw_trans = Sw_matrix.transpose();
                System.out.println("Size of Sw_trans "+Sw_trans.getRowDimension()+" by "+Sw_trans.getColumnDimension());
						Matrix Sw_sum = Sw_trans.times(Sw_matrix);
                System.out.println("Size of Sw_sum "+Sw_sum.getRowDimension()+" by "+Sw_sum.getColumnDimension());
                System.out.println("Size of Sw "+Sw.getRowDimension()+" by "+Sw.getColumnDimension());
						Sw = Sw.plusEquals(Sw_sum);
						Sw_std=Sw.getArray();
				}
			}
	/**** Projection on to simplified space*************************/
		System.out.println("Projecting matrices");

		//Sbb is the working shaped between class scatter

		// Only the N-c eigenfaces with the largest eigenvalues (the last rows, as Jama sorts them
		// ascending) are kept, so that the projected within-class scatter, of rank N-c, can be
		// inverted.
		Matrix eigVector_matrix=new Matrix(normEigVector).getMatrix(ppl_num,numImages-1,0,width*height-1);
		System.out.println("eigVector_matrix is "+eigVector_matrix.getRowDimension()+" by "+eigVector_matrix.getColumnDimension());
		Matrix eigVector_trans=eigVector_matrix.transpose();
		// eigVector_matrix is N-c x P, so Sbb and Sww come out N-c x N-c.
		Matrix Sbb=(eigVector_matrix.times(Sb)).times(eigVector_trans);
		System.out.println("Sbb is "+Sbb.getRowDimension()+" by "+Sbb.getColumnDimension());
		Matrix Sww=(eigVector_matrix.times(Sw)).times(eigVector_trans);
		System.out.println("Sww is "+Sww.getRowDimension()+" by "+Sww.getColumnDimension());
		Sbb_std=Sbb.getArray();
		Sww_std=Sww.getArray();
		// Jama's inverse throws a RuntimeException when Sww is singular.
		EigenvalueDecomposition F=((Sww.inverse()).times(Sbb)).eig();
		// The eigenvectors are the columns of V, so V^T times the N-c x P basis gives N-c Fisher
		// directions, each of pixel length.
		Matrix PCA_temp=F.getV().transpose().times(eigVector_matrix);
		Fisheig = PCA_temp.getArray();
		System.out.println("A is "+mA.getRowDimension()+" by "+mA.getColumnDimension());
		System.out.println("PCA_temp is "+PCA_temp.getRowDimension()+" by "+PCA_temp.getColumnDimension());
		// (N-c x P)(P x N), transposed, puts the N-c projections of training image i in row i.
		// classify compares against these rows.
		PCA=(PCA_temp.times(mA.transpose())).transpose().getArray();
		hasTrained = true;
		progress=100;
}

	/* 
	 * The getAverageImage() method returns the average face.
	 * Before training it returns a blank image.
	 */

	public BufferedImage getAverageImage(){
			// Before training this is a 1x1 blank image.
			BufferedImage averageImage=new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
			if(!hasTrained) return averageImage; 
			byte[] avgValsByte=new byte[width*height];
			for(int i=0;i<width*height;i++)
							avgValsByte[i]=(byte)avgVals[i];
		WritableRaster wr = averageImage.getRaster();
		wr.setDataElements(0,0,width,height,avgValsByte);
		return averageImage;
	}
	

	/* 
	 * The getDiffImages() method returns an array of images. If there are P images, then this
	 * method returns an array of P images, each of which has height and width same as training images.
	 * Each image here corresponds to the difference of each training image from the average image
	 * (mean subtracted images).
	 */

	public BufferedImage[] getDiffImages(){

			BufferedImage[] bi=new BufferedImage[numImages];
			for(int i=0;i<numImages;i++){
			// min and max both start at 0, so the range always includes 0. The scale is a double,
			// as in FaceLibrary.getNormalisedImage: a range of -100..50 gives a scale of 1.7.
			int max=0;
					int min=0;
					for(int j=0;j<diffVals[i].length;j++){
						if(diffVals[i][j]>max) max=diffVals[i][j];
								if(diffVals[i][j]<min) min=diffVals[i][j];
					}
			int shiftValue=min;
					double scaleFactor= 255.0/(max-shiftValue);
					byte[] diffImage=new byte[width*height];
					for(int j=0;j<width*height;j++){
							diffImage[j]=(byte)((diffVals[i][j]-shiftValue)*scaleFactor);
					}
					bi[i]=new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
					WritableRaster wr = bi[i].getRaster();
					wr.setDataElements(0,0,width,height,diffImage);
			}
			return bi;
	}
	
	/*
	 * The getEigenfaces() method returns an array of images. If there are P images, then
	 * this method returns an array of P eigenfaces. A eigenface is basically an eigenvector
	 * converted back to the form of an image. Each eigenface has the same
	 * dimensions as training images.
	 */

	// normalizes values to the closed interval [0,255] before returning
	// as byte values and storing them as an image
	public BufferedImage[] getEigenfaces(){
            
			BufferedImage[] bi=new BufferedImage[numImages];
			for(int i=0;i<numImages;i++){
					byte[] eigenFace=new byte[width*height];
					double maxValue=0;
					double minValue=0;
					for(int j=0;j<width*height;j++){
							if(eigVector[i][j]>maxValue) 
									maxValue= eigVector[i][j];
							else if(eigVector[i][j]<minValue) 
									minValue=eigVector[i][j];
					}
					double shiftValue=minValue;
					// Here a zero range gives an Infinity scale. Values from -2 to 3 give a scale
					// of 255/5 = 51.
					double scaleFactor= 255/(maxValue-shiftValue);
					for(int j=0;j<width*height;j++)
							eigenFace[j]=(byte)((eigVector[i][j]-shiftValue)*scaleFactor);
					bi[i]=new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
					WritableRaster wr = bi[i].getRaster();
					wr.setDataElements(0,0,width,height,eigenFace);
			}
			return bi;
	}
	/*
	 * The classify() method takes a new image as its input parameter and compares it with the trained images.
	 * This method can be called only after training has been performed.
	 * It returns the training images with their distances, sorted by distance.
	 */
	public NameAndNum[] classify(String imageName) throws Exception{ 
			if(!hasTrained) throw new Exception("Must perform training before classification");
			Image image = tk.getImage(imageName);
	// ID 1 is reused here. The input is cropped to the centred width x height region, as train
	// crops its images, so it must be at least width x height.
	tracker.addImage(image,1);
	try {
		tracker.waitForID(1);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	tracker.removeImage(image,1);
	BufferedImage face = FaceLibrary.createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
	face = face.getSubimage((face.getWidth()-width)/2,(face.getHeight()-height)/2,width,height);
	int[] imageDiff = subtractAverage(face);

	double[] imageDiffData = new double[width*height];
	for (int i=0; i<width*height; i++)
		imageDiffData[i] = imageDiff[i];

	Matrix mFisheig = new Matrix(Fisheig);
	Matrix mImgDiff = new Matrix(imageDiffData,1);
      

	// Fisheig (N-c x P) times the P x 1 difference gives N-c weights, the same length as each PCA
	// row.
	Matrix weight_temp = mFisheig.times(mImgDiff.transpose());
	double[] weight = weight_temp.getRowPackedCopy();
	System.out.println("weight is "+weight_temp.getRowDimension()+" by "+weight_temp.getColumnDimension());      

	NameAndNum[] likeness = new NameAndNum[numImages];
			for(int i=0;i<numImages;i++){
					likeness[i] = new NameAndNum();
					double num = FaceLibrary.euclideanDistance(weight,PCA[i]);
					likeness[i].num = num;
					likeness[i].name = imageNames[i];
			}
		NameAndNumComparator nc = new NameAndNumComparator();
		// Ascending distance puts the nearest training image first. The printed figure is that
		// distance.
		Arrays.sort(likeness,nc);
			for(int i=0;i<numImages;i++)
				System.out.println("Match "+i+" ("+likeness[i].name+") has likeness of "+likeness[i].num+"%");
			return likeness;
	}


	//subtracts the average image from each individual image
	//returns a 1d array of pixel integer values
	private int[] subtractAverage(BufferedImage image){
			int[] difference=new int[width*height];
			for(int x=0;x<width;x++){
					for(int y=0;y<height;y++){
							int orig=(new Color(image.getRGB(x,y))).getRed();
							int avg=avgVals[x+y*width];
							difference[x+y*width]=orig-avg;
					}
			}
			return difference;
	}

		//stores reshaped version of image pixel values
		private int[] Reshape(BufferedImage image){
			int[] Shaped=new int[width*height];
			for(int x=0;x<width;x++){
					for(int y=0;y<height;y++){
							int orig=(new Color(image.getRGB(x,y))).getRed();
							Shaped[x+y*width]=orig;
					}
			}
			return Shaped;
	}

	public static void main(String[] args){
		String[] imageNames = new String[]{
				"p01_01.png", 
				"p01_02.png", 
				"p02_01.png", 
				"p02_02.png", 
				"p03_01.png",
				"p03_02.png"
		};
		Fisherface e = new Fisherface();
		e.train(imageNames);
			try {
				e.classify("face1.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * Returns the main diagonal; it assumes m is at least as wide as it is tall.
	 */
	static double[] diag(double[][] m){
		double[] d=new double[m.length];
		for(int i=0; i<m.length; i++)
			d[i]=m[i][i];
		return d;
	}

	public int getProgress(){
		return progress;
	}
}
