import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Kernel PCA variant. Images are not cropped, so all training images and the query must share the
 * size of the last training image.
 */
public class KPCA{

        /* data members */
        private double[][] eigVector;   //stores the eigen vectors
        private double[] eigValue;      //stores the eigen values
        private int width;
        private int height;
        private MediaTracker tracker = new MediaTracker(new Frame());  //used to wait for images to load
        private Toolkit tk = Toolkit.getDefaultToolkit();
        private BufferedImage averageImage; //image made by merging all training images together
        int[][] diffVals;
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
                                e.printStackTrace();
                        }
                        faceImage[i] = createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
                        width=faceImage[i].getWidth();
                        height=faceImage[i].getHeight();
                }
        
                // step 1a: Insert faces into an array
                int[][] faceArray= new int[numImages][width*height];
                for(int i=0;i<numImages;i++) 
                        for (int x=0;x<width;x++)
                                for (int y=0;y<height;y++)
                                        faceArray[i][x+y*width]=(new Color(faceImage[i].getRGB(x,y))).getRed();
		
                // step 1b: Compute and subtract the mean image, 
                //i.e. B_bar = (b1 + b2 + ... + bM)/M and Bc(i) = Bi - B_bar
                averageImage=new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
                int[] sum=new int[width*height];
                for(int i=0;i<numImages;i++){
                        System.out.println("Merging with pic "+imageNames[i]);
                        for(int x=0;x<width;x++){
                                for(int y=0;y<height;y++){
                                        sum[x+y*width]+=faceArray[i][x+y*width];
                                         // The grey levels are summed over all images; the mean is
                                         // written once, after the last image.
                                         int value = sum[x+y*width]/numImages;
                                         if(i==numImages-1) averageImage.setRGB(x,y,new Color(value,value,value).getRGB());
                                }
                        }
                }
                System.out.println("Average image created!");
                try{
                        // The file is written to the working directory; a failure is only logged.
                        ImageIO.write(averageImage,"png", new File("averageFace.png"));
                }catch (Exception e){
                        e.printStackTrace();
                }
                diffVals=new int[numImages][width*height]; //pixel values for each image, minus the average image
                for(int i=0;i<numImages;i++){
                        diffVals[i]=subtractAverage(faceImage[i]);
                }

                // step 1c: Apply a Kernel function k to transform X into X_tilda
                //phi:X->Y phi(bi)=xi_tilda,xi={xi_tilda1...xi_tildaM}
                //correspondingly the similarity measurement in X subspace has been changed from
                //s(u,v)=uTv to k(u,v) = phi(u)Tphi(v)
                //k(u,v) = phi(u)Tphi(v) = (u1_tilda*v1_tilda + u2_tilda*v2_tilda + ... + uM_tilda*vM_tilda)
                //transform b to the similarity space, which contains the sample's similarity to all other examples:
                //KCS = {meanKCS1, meanKCS2, ... ,meanKCSt}
                // i.e. how similar is b to t other images
                // Use Polynomial Kernel here
                double[][] a=new double[numImages][width*height];
			for(int i=0;i<numImages;i++){
				for(int x=0;x<width*height;x++){	
						a[i][x]=diffVals[i][x];
				}
			}
                
                // K is N x N and is built from raw grey values, not from mean-subtracted ones.
                double[][] K = new double[numImages][numImages];
                int C=1;
                int D1=2;
                for (int i=0; i<numImages; i++){
                    for (int j=0; j<numImages; j++){
                        double dotproduct = 0.0;
                        for (int p=0; p<width*height; p++)
                            dotproduct += faceArray[i][p]*faceArray[j][p];
                        K[i][j] = Math.pow(dotproduct + C, D1);
                    }
                }

                //Step 2: We want the new features in the Y space to have a zero mean, that is:
                //yi_hat = yi - mean(yi) where mean(yi)=(y1+y2+...+yn)/n
                //we define a K~ as the new description of the image vector in X_tilda in term of transformed vectors in Y
                //Note: K~ is not the same as K!
                //K~ = K - 1nK - K1n +1nK1n
                //where 1n is a N*N matrix whose elements are all 1/n
                int [][] ones = new int[numImages][numImages];
                for (int i=0; i<numImages; i++){
                    for (int j=0; j<numImages; j++)
                        ones[i][j]=1;
                }

                double[][] centredK = new double[numImages][numImages];
                for (int i=0; i<numImages; i++){
                    for (int j=0; j<numImages; j++){
                        double sum1 = 0.0;
                        double sum2 = 0.0;
                        double sum3 = 0.0;
                        for (int m=0; m<numImages; m++){
                            sum1 += ones[i][m] * K[m][j];
                            for (int n=0; n<numImages; n++){
                                sum2 +=K[i][n]*ones[n][j];
                                sum3 +=ones[i][m]*K[m][n]*ones[n][j];
                            }
                        }
                        // sum2 adds row i once for every m, so it is divided by numImages twice.
                        centredK[i][j] = K[i][j] - sum1/numImages - sum2/(numImages*numImages) + sum3/(numImages*numImages);
                    }
                }

                // step 3: solve the eigensystem problem: lambda_y = K~alphai
                Matrix matrixK = new Matrix(centredK);
                // Jama takes its symmetric path only when the matrix is exactly symmetric.
                EigenvalueDecomposition ED = new EigenvalueDecomposition(matrixK);
                Matrix eigenVectorMatrix = ED.getV();
                
                // The eigenvectors are the columns of V, so V^T maps them to pixel space, one per row.
                eigVector = eigenVectorMatrix.transpose().times(new Matrix(a)).getArray();
                // As in Fisherface, each row is scaled to unit length and keeps its signs.
                for(int i=0;i<numImages;i++){
                                double norm=0.0;
                                for(int j=0;j<eigVector[i].length;j++){
                                                norm+=eigVector[i][j]*eigVector[i][j];
                                }
                                for(int j=0;j<eigVector[i].length;j++)
                                                eigVector[i][j]=eigVector[i][j]/Math.sqrt(norm);
                }

                //step 4: Project each Y to the eigenvectors of K~ by Yi.alpham
                weights=new double[numImages][numImages];
                for(int image=0; image<numImages; image++){
                        for(int j=0; j<numImages; j++){
				double temp = 0.0;
                                for(int pix=0; pix<width*height; pix++){
                                    temp+=eigVector[j][pix]*diffVals[image][pix];
                                }
                                // The projection keeps its sign, as classify's does.
                                weights[image][j]=temp;
                        }
                }
                hasTrained = true;
                progress=100;
        }

	/*
         * The getKPCs() method returns an array of images. If there are P training images, then
         * this method returns an array of P images. A KPC is basically an eigenvector
         * converted back to the form of an image. Each KPC has the same
         * dimensions as training images.
         */

	// stretches the normalised eigenvector values to the grey range and stores them as an image
        public BufferedImage[] getKPCs(){
                BufferedImage[] bi=new BufferedImage[numImages];
                for(int i=0;i<numImages;i++){
                        byte[] kPCs=new byte[width*height];
                        double min=0.0,max=0.0;
                        for(int j=0;j<width*height;j++){
                                min=Math.min(min,eigVector[i][j]);
                                max=Math.max(max,eigVector[i][j]);
                        }
                        for(int j=0;j<width*height;j++){
                                // Unit-length values are signed, so min becomes black and max white.
                                kPCs[j]=(byte)Math.round((eigVector[i][j]-min)*255/(max-min));
                        }
                        bi[i] = new BufferedImage(width,height,BufferedImage.TYPE_BYTE_GRAY);
                        WritableRaster wr = bi[i].getRaster();
                        wr.setDataElements(0,0,width,height,kPCs);
                }
                return bi;
        }

        /*
         * The classify() method takes a new image as its input parameter and compares it with the trained images.
         * This method can be called only after training has been performed.
         * A training image at distance 0 is stored as the match image.
         */
        public void classify(String imageName) {
                matchImage=null;
                if(!hasTrained){
                        System.err.println("ERROR: Must perform training first");
                        return;
                }
                Image image = tk.getImage(imageName);
                tracker.addImage(image,1);
                try {
                        tracker.waitForID(1);
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }
                tracker.removeImage(image,1);
                BufferedImage face = createBufferedImage(image, BufferedImage.TYPE_BYTE_GRAY);
                int[] imageDiff = subtractAverage(face);

                double[] weight = new double[numImages];
                for(int i=0;i<numImages;i++){
                                for(int j=0;j<numImages;j++){
				double temp = 0.0;
                                for(int pix=0; pix<width*height; pix++){
                                    temp+=eigVector[j][pix]*imageDiff[pix];
                                }
                                weight[j]=temp;
                                }
                }
                for(int i=0; i<numImages; i++){
                        double likeness=euclideanDistance(weight, weights[i]);
                        System.out.println("Input image has "+likeness+" likeness to image "+imageNames[i]);
                        // Only an exact distance of 0 counts as a match. When several images
                        // match, the last one wins.
                        if(likeness==0){
                                matchImage=imageNames[i];
                        }
                }
        }

        //returns a value that represents the likeness of two long vectors
        //smaller return value implies more likely
        private double euclideanDistance(double[] d1, double[] d2){
                if(d1.length!=d2.length){
                        System.err.println("ERROR: arrays must be the same size");
                        // Returns the same 0.0 that classify reads as an exact match.
                        return 0.0;
                }
                double distance=0.0;
		for(int i=0;i<d1.length;i++){
                        distance+=(d1[i]-d2[i])*(d1[i]-d2[i]);
                        
                }
                return Math.sqrt(distance);
        }

	//subtracts the average image from each individual image
	//returns a 1d array of pixel integer values
        private int[] subtractAverage(BufferedImage image){
                int[] difference=new int[width*height];
		for(int x=0;x<width;x++){
                        for(int y=0;y<height;y++){
                                int orig=(new Color(image.getRGB(x,y))).getRed();
                                int avg=(new Color(averageImage.getRGB(x,y))).getRed();
                                difference[x+y*width]=orig-avg;
                        }
                }
                return difference;
        }
        
        public static BufferedImage createBufferedImage(Image image, int imageType){
                // getWidth(null) is -1 for an image that has not loaded, and the BufferedImage
                // constructor then throws IllegalArgumentException.
                BufferedImage bi = new BufferedImage(image.getWidth(null),image.getHeight(null),imageType);
                Graphics2D g2 = bi.createGraphics();
                g2.drawImage(image,null,null);
                g2.dispose();
                return bi;
        }

        public static void main(String[] args){
                String[] imageNames = new String[]{
                        "face1.png",
                        "face2.png",
                        "face3.png",
                        "face4.png",
                        "face5.png",
                };
                KPCA kpca = new KPCA();
                kpca.train(imageNames);
	        try {
		    kpca.classify("face1.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }

        public int getProgress(){
                return progress;
        }

        public String getMatchImage(){
                return matchImage;
        }
}
