/*
 * A Swing applet that loads a set of face images, lets the user pick one as the query and pick one
 * of four training lists, then trains a new Eigenface object on that list and classifies the query
 * against it. The two combo boxes and the radio buttons are the only entry points: each combo
 * listener stores its index and calls processImage, which disables the controls, starts a status
 * timer and runs training and classification on a worker thread. The worker writes its results
 * into static fields (status, AverageFaceImage, DiffImArray, EigenfacesArray, result). It then
 * posts a block to the event thread that calls swapintermediateimage and swapMatchImage to show
 * those results and turns the controls back on. init must finish building every label before the
 * first processImage call, because both swap methods and processImage touch those components
 * directly.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


//////////////////////////////////////////////////////////////
// Applet that trains an eigenface database and matches a chosen face against it.

public class faceDemo extends JApplet {

    Image edgeImage;
    Image accImage;
    Image outputImage;    
    /**
     * Each image is registered under its own index as tracker ID, so waitForAll in init blocks
     * until every one of them has loaded.
     */
    MediaTracker tracker = null;    // Used to help us determine when Java has finished
                                    //    loading the images.
    PixelGrabber grabber = null;    
    
    /**
     * Read from the query image after loading; since every image is scaled to 184x224, these end
     * up as the size of any entry in image[], and both pixel grabs rely on that.
     */
    int width = 0;            // The width and height of the image once it has
    int height = 0;           //   been loaded.
    

    /**
     * Query images offered in imSel. init sorts this array before loading, so index i in
     * fileNames, image[] and imSel always refer to the same file.
     */
    String[] fileNames = new String[] {"face10-3.png","face15-3.png","face21-3.png","face26-3.png","face3-3.png","face37-3.png","face6-3.png","face11-3.png","face16-3.png","face2-3.png","face27-3.png","face32-3.png","face38-3.png","face7-3.png",
    		  	     "face1-3.png","face17-3.png","face22-3.png","face28-3.png","face33-3.png","face39-3.png","face8-3.png","face12-3.png","face18-3.png","face23-3.png","face29-3.png","face34-3.png","face40-3.png","face9-3.png","face13-3.png","face19-3.png","face24-3.png","face30-3.png",
    		  	     "face35-3.png","face4-3.png","face14-3.png","face20-3.png","face25-3.png","face31-3.png","face36-3.png","face5-3.png"};

    /**
     * One list of training file names per entry of trainingSetSel, in the same order, so
     * trainingSetNumber picks the row; init sorts each row.
     */
    private String [][] trainingSet;
    Timer timer ;
    
    final static int RADIUS_MIN=5, RADIUS_MAX=45, RADIUS_INIT=8;
    int radius=RADIUS_INIT;
    int imageNumber=0;
    int trainingSetNumber=0;
    static int progress=0;
    /**
     * Written by the worker thread at each stage of processImage and read every 50 ms by the
     * timer, which prefixes it with "Processing ".
     */
    static String status;
    	
    public int orig[]=null;

    //Declare Image objects to hold the originals ,
    //      and any other intermediate results we have occasion to generate.
    Image image[]=new Image[fileNames.length];     // The input images.
        
    JProgressBar progressBar;    
    
    //Declare GUI related objects
    JPanel controlPanel;        // The panel holding the headings, the training set box and the radio buttons
    JPanel selectionPanel;      
    JPanel imagePanel;
    JPanel progressPanel;
    JLabel origLabel;           // The label that the original image is displayed in.
    JLabel matchesLabel;        // Heading above the matches with the trained database.
    JLabel outputLabel;
    JLabel outputLabel2;
    JLabel outputLabel3;
    JLabel outputLabel4;
    JLabel averageFaceLabel;
    JLabel comboLabel;
    JLabel radiusLabel;
    JLabel intermediateLabel;
    JLabel middleLabel;
    JLabel processing; // Label to appear while the applet is processing
    JLabel[] differenceImages;
    ButtonGroup radiogroup;     // Radio buttons to indicate which intermediate stage is shown
    JRadioButton SobelRadio; 
    JRadioButton OverlayRadio;
    JRadioButton HystRadio;
    JRadioButton HoughAccRadio;
    JRadioButton AverageRadio; 
    JRadioButton DiffRadio; 
    JRadioButton EigenRadio; 
    JScrollPane scrollPane;	
    JComboBox imSel;		// Select-Box from which the face image to be 
    				//   matched is selected
    JComboBox trainingSetSel; // Select box for the facebase to train
    JButton nextIm;
    JButton previousIm;
    JPanel midPanel;
    JPanel navPanel;
    JPanel middleImPanel;
   
    final static Color FaceAppletBgColour=Color.LIGHT_GRAY;
    final static Color FaceAppletTextColour=Color.BLACK;
    

    // Declare objects and variables that keep track of our state.
    static NameAndNum result[];
    static sobel sobelObject;                       // Sobel edge detector.
    static nonMaxSuppression nonMaxSuppressionObject;
    static lineHough lineHoughObject;              // Hough line detector.
    static hystThresh hystThreshObject;
    /**
     * Replaced by a new Eigenface on every processImage call, so no training data carries over
     * from one run to the next.
     */
    static Eigenface eigenFaceObject;             // PCA classification.
    static String intermediateimage;
    
    static int lines=1;
    static Image LinesImage;
    static Image OverlayImage;
    static Image SobelImage;
    static Image MaxSuppImage;
    static Image HystImage;
    static Image HoughAccImage;
    /**
     * These four fields are filled by the worker thread in processImage and read on the event
     * thread by swapintermediateimage; they hold the results of the most recent completed stage.
     */
    static BufferedImage AverageFaceImage;
    static BufferedImage DifferencesImage;
    static BufferedImage[] EigenfacesArray; 
    static BufferedImage[] DiffImArray;

    /**
     * Builds the whole GUI, loads the query images and ends by starting the first training run.
     * Components are created in the order later code needs them: the labels the swap methods write
     * to all exist before processImage is called at the end.
     */
    public void init() {              // the init method is the starting point of 
       						// the applet program.  Here we set up the GUI.
        setSize(960,450);              // Set the size of the applet window.

        // Sorting is lexicographic, e.g. "face10-3.png" comes before "face2-3.png" because '1' <
        // '2'. It must happen before the loading loop, since image[i] is loaded from fileNames[i]
        // and imSel later lists the same sorted array.
        Arrays.sort(fileNames);

        tracker = new MediaTracker(this);      // Set up the MediaTracker object
        for(int i=0; i<fileNames.length; i++){      
        	image[i]=getImage(getCodeBase(),fileNames[i]);  // Load the original image.
        	// Every query image is scaled to 184x224 so width and height, the pixel grabs and the
        	// average face all share one size.
        	image[i]=image[i].getScaledInstance(184, 224, Image.SCALE_SMOOTH); // Scale image.
            	tracker.addImage(image[i], i);                  // Add the Image object to
        }
        try {
            // Blocks until every tracked image has finished loading, so the width and height read
            // further down are real sizes.
            tracker.waitForAll();               //   be tracked.
        } catch (InterruptedException e) {
            // On interruption the error is only printed and init carries on with whatever has
            // loaded.
            System.out.println("error: "+e);
        }

        Container cont = getContentPane();         // Set up the applet's content pane
        cont.removeAll();
        cont.setBackground(Color.black);
        cont.setLayout(new BorderLayout());

        controlPanel = new JPanel();       // Create the control panel.
        // Two rows of three cells filled in add order: the three headings form the first row, then
        // the training-set box and the radio-button panel land under the first two headings,
        // leaving the last cell empty.
        controlPanel.setLayout(new GridLayout(2,3,0,0));
        controlPanel.setBackground(FaceAppletBgColour);
        controlPanel.setForeground(FaceAppletTextColour);
	      
        imagePanel = new JPanel();       // Create our images panel.
	      imagePanel.setBackground(FaceAppletBgColour);
	      imagePanel.setLayout(new BorderLayout());
	      
        progressPanel=new JPanel();
        progressPanel.setBackground(FaceAppletBgColour);
        progressPanel.setLayout(new GridLayout(2,1));

        selectionPanel= new JPanel();
        selectionPanel.setBackground(FaceAppletBgColour);        

        comboLabel= new JLabel("Set of Images for Training"); // Create the label that appears at the top.
        comboLabel.setHorizontalAlignment(SwingConstants.CENTER);
        comboLabel.setForeground(FaceAppletTextColour);
        controlPanel.add(comboLabel);
        
        intermediateLabel= new JLabel("Intermediate Stages"); // Create the heading above the intermediate stage selection.
        intermediateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        intermediateLabel.setForeground(FaceAppletTextColour);
        controlPanel.add(intermediateLabel);
        
        matchesLabel= new JLabel("Matches with Trained Database"); // Create the heading above the matches.
        matchesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        matchesLabel.setForeground(FaceAppletTextColour);
        controlPanel.add(matchesLabel);
        
        processing= new JLabel("Processing...");
        processing.setHorizontalAlignment(SwingConstants.LEFT);
        progressPanel.add(processing);
        
        // imageNumber is still 0 here, so the size comes from the first sorted image; the pixel
        // grabs reuse it for whichever image is selected later.
        width = image[imageNumber].getWidth(null);  // Info required for image manipulations.
        height = image[imageNumber].getHeight(null);
        

	String trainingSetSelNames[] = new String[] {"a few images","most images","all images one pose","all image all poses"};
	trainingSetSel= new JComboBox(trainingSetSelNames);
   trainingSet = new String[trainingSetSelNames.length][];

		trainingSet[0]= new String[] {"face1-1.png","face2-1.png","face3-1.png","face4-1.png","face5-1.png"};
		trainingSet[1]= new String[] {"face10-1.png","face15-1.png","face21-1.png","face26-1.png","face3-1.png","face37-1.png","face6-1.png",
									"face11-1.png","face16-1.png","face2-1.png","face27-1.png","face32-1.png","face38-1.png",
									"face22-1.png","face28-1.png","face33-1.png","face39-1.png","face8-1.png","face12-1.png","face18-1.png","face23-1.png","face29-1.png","face34-1.png","face40-1.png"};
		trainingSet[2]= new String[] {"face10-1.png","face15-1.png","face21-1.png","face26-1.png","face3-1.png","face37-1.png","face6-1.png","face11-1.png","face16-1.png","face2-1.png","face27-1.png","face32-1.png","face38-1.png",
									"face7-1.png","face1-1.png","face17-1.png","face22-1.png","face28-1.png","face33-1.png","face39-1.png","face8-1.png","face12-1.png","face18-1.png","face23-1.png","face29-1.png","face34-1.png","face40-1.png",
									"face9-1.png","face13-1.png","face19-1.png","face24-1.png","face30-1.png","face35-1.png","face4-1.png","face14-1.png","face20-1.png","face25-1.png","face31-1.png","face36-1.png","face5-1.png"};
		trainingSet[3]= new String[] {  "face10-10.png","face14-7.png","face19-3.png","face23-9.png","face28-5.png","face33-10.png","face37-7.png","face5-3.png",
										"face10-1.png","face14-8.png","face19-4.png","face2-3.png","face28-6.png","face33-1.png","face37-8.png","face5-4.png",
										"face10-2.png","face14-9.png","face19-5.png","face24-10.png","face28-7.png","face33-2.png","face37-9.png","face5-5.png",
										"face10-3.png","face1-4.png","face19-6.png","face24-1.png","face28-8.png","face33-3.png","face3-7.png","face5-6.png",
										"face10-4.png","face15-10.png","face19-7.png","face24-2.png","face28-9.png","face33-4.png","face38-10.png","face5-7.png",
										"face10-5.png","face15-1.png","face19-8.png","face24-3.png","face2-8.png","face33-5.png","face38-1.png","face5-8.png",
										"face10-6.png","face15-2.png","face19-9.png","face24-4.png","face29-10.png","face33-6.png","face38-2.png","face5-9.png",
										"face10-7.png","face15-3.png","face1-9.png","face24-5.png","face29-1.png","face33-7.png","face38-3.png",
										"face10-8.png","face15-4.png","face24-6.png","face29-2.png","face33-8.png","face38-4.png","face6-10.png",
										"face10-9.png","face15-5.png","face20-10.png","face24-7.png","face29-3.png","face33-9.png","face38-5.png",
										"face6-1.png","face1-10.png","face15-6.png","face20-1.png","face24-8.png","face29-4.png","face3-3.png","face38-6.png",
										"face6-2.png","face11-10.png","face15-7.png","face20-2.png","face24-9.png","face29-5.png","face34-10.png","face38-7.png",
										"face6-3.png","face11-1.png","face15-8.png","face20-3.png","face2-4.png","face29-6.png","face34-1.png","face38-8.png",
										"face6-4.png","face11-2.png","face15-9.png","face20-4.png","face25-10.png","face29-7.png","face34-2.png","face38-9.png",
										"face6-5.png","face11-3.png","face1-5.png","face20-5.png","face25-1.png","face29-8.png","face34-3.png","face3-8.png",
										"face6-6.png","face11-4.png","face16-10.png","face20-6.png","face25-2.png","face29-9.png","face34-4.png","face39-10.png",
										"face6-7.png","face11-5.png","face16-1.png","face20-7.png","face25-3.png","face2-9.png","face34-5.png","face39-1.png",
										"face6-8.png","face11-6.png","face16-2.png","face20-8.png","face25-4.png","face34-6.png","face39-2.png",
										"face6-9.png","face11-7.png","face16-3.png","face20-9.png","face25-5.png","face30-10.png","face34-7.png","face39-3.png",
										"face7-10.png","face11-8.png","face16-4.png","face2-10.png","face25-6.png","face30-1.png","face34-8.png","face39-4.png",
										"face7-1.png","face11-9.png","face16-5.png","face21-10.png","face25-7.png","face30-2.png","face34-9.png","face39-5.png",
										"face7-2.png","face1-1.png","face16-6.png","face21-1.png","face25-8.png","face30-3.png","face3-4.png","face39-6.png",
										"face7-3.png","face12-10.png","face16-7.png","face21-2.png","face25-9.png","face30-4.png","face35-10.png","face39-7.png",
										"face7-4.png","face12-1.png","face16-8.png","face21-3.png","face2-5.png","face30-5.png","face35-1.png","face39-8.png",
										"face7-5.png","face12-2.png","face16-9.png","face21-4.png","face26-10.png","face30-6.png","face35-2.png","face39-9.png",
										"face7-6.png","face12-3.png","face1-6.png","face21-5.png","face26-1.png","face30-7.png","face35-3.png","face3-9.png",
										"face7-7.png","face12-4.png","face17-10.png","face21-6.png","face26-2.png","face30-8.png","face35-4.png",
										"face7-8.png","face12-5.png","face17-1.png","face21-7.png","face26-3.png","face30-9.png","face35-5.png","face40-10.png",
										"face7-9.png","face12-6.png","face17-2.png","face21-8.png","face26-4.png","face3-10.png","face35-6.png","face40-1.png",
										"face8-10.png","face12-7.png","face17-3.png","face21-9.png","face26-5.png","face31-10.png","face35-7.png","face40-2.png",
										"face8-1.png","face12-8.png","face17-4.png","face2-1.png","face26-6.png","face31-1.png","face35-8.png","face40-3.png",
										"face8-2.png","face12-9.png","face17-5.png","face22-10.png","face26-7.png","face31-2.png","face35-9.png","face40-4.png",
										"face8-3.png","face1-2.png","face17-6.png","face22-1.png","face26-8.png","face31-3.png","face3-5.png","face40-5.png",
										"face8-4.png","face13-10.png","face17-7.png","face22-2.png","face26-9.png","face31-4.png","face36-10.png","face40-6.png",
										"face8-5.png","face13-1.png","face17-8.png","face22-3.png","face2-6.png","face31-5.png","face36-1.png","face40-7.png",
										"face8-6.png","face13-2.png","face17-9.png","face22-4.png","face27-10.png","face31-6.png","face36-2.png","face40-8.png",
										"face8-7.png","face13-3.png","face1-7.png","face22-5.png","face27-1.png","face31-7.png","face36-3.png","face40-9.png",
										"face8-8.png","face13-4.png","face18-10.png","face22-6.png","face27-2.png","face31-8.png","face36-4.png",
										"face4-10.png","face8-9.png","face13-5.png","face18-1.png","face22-7.png","face27-3.png","face31-9.png","face36-5.png",
										"face4-1.png","face9-10.png","face13-6.png","face18-2.png","face22-8.png","face27-4.png","face3-1.png","face36-6.png",
										"face4-2.png","face9-1.png","face13-7.png","face18-3.png","face22-9.png","face27-5.png","face32-10.png","face36-7.png",
										"face4-3.png","face9-2.png","face13-8.png","face18-4.png","face2-2.png","face27-6.png","face32-1.png","face36-8.png",
										"face4-4.png","face9-3.png","face13-9.png","face18-5.png","face23-10.png","face27-7.png","face32-2.png","face36-9.png",
										"face4-5.png","face9-4.png","face1-3.png","face18-6.png","face23-1.png","face27-8.png","face32-3.png","face3-6.png",
										"face4-6.png","face9-5.png","face14-10.png","face18-7.png","face23-2.png","face27-9.png","face32-4.png","face37-10.png",
										"face4-7.png","face9-6.png","face14-1.png","face18-8.png","face23-3.png","face2-7.png","face32-5.png","face37-1.png",
										"face4-8.png","face9-7.png","face14-2.png","face18-9.png","face23-4.png","face28-10.png","face32-6.png","face37-2.png",
										"face4-9.png","face9-8.png","face14-3.png","face1-8.png","face23-5.png","face28-1.png","face32-7.png","face37-3.png",
										"face9-9.png","face14-4.png","face19-10.png","face23-6.png","face28-2.png","face32-8.png","face37-4.png",
										"face5-10.png","face14-5.png","face19-1.png","face23-7.png","face28-3.png","face32-9.png","face37-5.png",
										"face5-1.png","face14-6.png","face19-2.png","face23-8.png","face28-4.png","face3-2.png","face37-6.png","face5-2.png"};
		// Each training list is sorted in place, the same way fileNames is, before any of them is
		// handed to the Eigenface object.
		Arrays.sort(trainingSet[0]);
		Arrays.sort(trainingSet[1]);
		Arrays.sort(trainingSet[2]);
		Arrays.sort(trainingSet[3]);
		// Starts at index 0, the first entry of trainingSetSelNames, so the first run in init
		// trains on trainingSet[0].
		trainingSetNumber=trainingSetSel.getSelectedIndex();
		trainingSetSel.addActionListener(
			new ActionListener() {
                		public void actionPerformed(ActionEvent e) {
		        		// The new index selects the row of trainingSet that processImage passes to
		        		// train; every change triggers a full retrain.
		        		trainingSetNumber = trainingSetSel.getSelectedIndex();
                    		//when a new selection is made, call processImage() to start the
                    		//processing.
					processImage();
                		}
				}
		);

        	JPanel trainingSetPanel = new JPanel(new FlowLayout());
        	trainingSetPanel.add(trainingSetSel);
		trainingSetPanel.setBackground(FaceAppletBgColour);
		controlPanel.add(trainingSetPanel);

		imSel= new JComboBox(fileNames);    // Create the select-box from which to select the
                                                         // image to match.
        imageNumber=imSel.getSelectedIndex();
        imSel.addActionListener(
			new ActionListener() {
                		public void actionPerformed(ActionEvent e) {
		        		// The preview icon is updated before processImage. origLabel is created
		        		// further down in init, which works because this listener only runs on a
		        		// user selection after init has finished.
		        		imageNumber = imSel.getSelectedIndex();
					origLabel.setIcon(new ImageIcon(image[imageNumber]));
               // When a new selection is made, call processImage() to start up the
                    // processing . 
					processImage();
                }			
            	}
	);
	// Every 50 ms the timer copies the static status string, which the worker thread writes, into
	// the label on the event thread; it is started in processImage and stopped when a run is done.
	timer = new Timer(50, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Update the status display.
			processing.setText("Processing "+status);
		}
	});


        // Shows the same image the imSel selection points to, taken from image[] by the combo's
        // index.
        origLabel = new JLabel("Match this image against DB", new ImageIcon(image[imSel.getSelectedIndex()]),SwingConstants.CENTER);   // Create label in which to display original image.
	origLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	origLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        origLabel.setForeground(FaceAppletTextColour);

	JPanel origImPanel = new JPanel(new FlowLayout());
	origImPanel.setPreferredSize(new Dimension(320,120));  
	origImPanel.setBackground(FaceAppletBgColour);
	origImPanel.setAlignmentY(JPanel.BOTTOM_ALIGNMENT);
	origImPanel.add(origLabel);
	origImPanel.add(imSel);

	imagePanel.add(origImPanel, BorderLayout.WEST);   // Add the label to the image panel.
  	origLabel.setHorizontalAlignment(SwingConstants.CENTER);

	origLabel.setPreferredSize(new Dimension(250,300));

	middleImPanel = new JPanel(new FlowLayout());
	middleImPanel.setPreferredSize(new Dimension(320,120));  

	middleImPanel.setBackground(FaceAppletBgColour);

        // Starts out showing the query image as a placeholder; swapintermediateimage replaces it
        // with the trained average face once the first run completes.
        averageFaceLabel = new JLabel(" ", new ImageIcon(image[imageNumber]),SwingConstants.CENTER);    // Create the label showing the average face.
	averageFaceLabel.setVerticalTextPosition(SwingConstants.TOP);
	averageFaceLabel.setHorizontalTextPosition(SwingConstants.CENTER);

	middleLabel = new JLabel(" ", new ImageIcon(image[imageNumber]),SwingConstants.CENTER);

	middleImPanel.add(averageFaceLabel);   
	averageFaceLabel.setHorizontalAlignment(SwingConstants.CENTER);
	
	differenceImages = new JLabel[trainingSet[trainingSet.length-1].length]; //Using the training set with the largest number of images to determine how many difference images to create.
	// One hidden-text label per slot. DiffImArray and EigenfacesArray are later drawn into these
	// slots by index, so neither array may be longer than this one.
	for (int d=0; d<trainingSet[trainingSet.length-1].length; d++)
	{
		differenceImages[d] = new JLabel(" ");
		differenceImages[d].setVerticalTextPosition(SwingConstants.TOP);
		differenceImages[d].setHorizontalTextPosition(SwingConstants.CENTER);
		middleImPanel.add(differenceImages[d]);
	}
	
	middleImPanel.setSize(200, 200);

	middleImPanel.setPreferredSize(new Dimension(200, 200));
	// The scroll pane wraps the middle panel so a long row of small difference or eigenface
	// thumbnails can be scrolled rather than stretching the applet.
	scrollPane=new JScrollPane(middleImPanel);
	scrollPane.setBackground(Color.darkGray);
	
	scrollPane.setSize(300, 200);
	scrollPane.setBorder(BorderFactory.createEmptyBorder());
	scrollPane.setPreferredSize(new Dimension(300, 200));
	scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);	
	scrollPane.setBackground(FaceAppletBgColour);
	JPanel scrollPanePanel = new JPanel(new FlowLayout());	

	scrollPanePanel.add(scrollPane);


	imagePanel.add(scrollPane, BorderLayout.CENTER);   // Add the scroll pane to the image panel.
	System.out.println(scrollPane.getComponentCount()+" scrollpane contents");
	// Labels showing the best matches and the worst match.
	JPanel resultPanel = new JPanel(new FlowLayout());
	resultPanel.setPreferredSize(new Dimension(250,300));
	outputLabel = new JLabel(" ",SwingConstants.CENTER);
	outputLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	outputLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        outputLabel.setForeground(FaceAppletTextColour);
    	outputLabel.setHorizontalAlignment(SwingConstants.CENTER);
	
	outputLabel2 = new JLabel(" ",SwingConstants.CENTER);
	outputLabel2.setVerticalTextPosition(SwingConstants.BOTTOM);
	outputLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        outputLabel2.setForeground(FaceAppletTextColour);
	outputLabel2.setHorizontalAlignment(SwingConstants.CENTER);
	
	outputLabel3 = new JLabel(" ",SwingConstants.CENTER);
	outputLabel3.setVerticalTextPosition(SwingConstants.BOTTOM);
	outputLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
        outputLabel3.setForeground(FaceAppletTextColour);
	outputLabel3.setHorizontalAlignment(SwingConstants.CENTER);
	
	outputLabel4 = new JLabel(" ",SwingConstants.CENTER);
	outputLabel4.setVerticalTextPosition(SwingConstants.BOTTOM);
	outputLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
        outputLabel4.setForeground(FaceAppletTextColour);
	outputLabel4.setHorizontalAlignment(SwingConstants.CENTER);
	
	resultPanel.add(outputLabel);   
	resultPanel.add(outputLabel2);   
	resultPanel.add(outputLabel3);   
	resultPanel.add(outputLabel4);   
	resultPanel.setBackground(FaceAppletBgColour);
	imagePanel.add(resultPanel,BorderLayout.EAST);   // Add the result panel to the image panel.
        		
        // Each action command set here is the string radiolistener copies into intermediateimage,
        // and swapintermediateimage compares against these same literals.
        AverageRadio = new JRadioButton("Average");
        AverageRadio.setActionCommand("Average");
        AverageRadio.setBackground(FaceAppletBgColour);

        DiffRadio = new JRadioButton("Diff");
        DiffRadio.setActionCommand("Differences");
        DiffRadio.setBackground(FaceAppletBgColour);

        EigenRadio = new JRadioButton("Eigen");
        EigenRadio.setActionCommand("Eigenfaces");
        EigenRadio.setBackground(FaceAppletBgColour);

        // The preselected button and the initial value of intermediateimage must agree, so the
        // first run shows the average face that the selected button names.
        AverageRadio.setSelected(true);
        AverageRadio.setForeground(FaceAppletTextColour);
        DiffRadio.setForeground(FaceAppletTextColour);
        EigenRadio.setForeground(FaceAppletTextColour);

        intermediateimage = "Average";

        //Group the radio buttons.
        radiogroup = new ButtonGroup();
        // The ButtonGroup keeps only one of the three stages selected at a time.
        radiogroup.add(AverageRadio);
        radiogroup.add(DiffRadio);
        radiogroup.add(EigenRadio);
        	
        //Register a listener for the radio buttons.
        AverageRadio.addActionListener(new radiolistener());
        DiffRadio.addActionListener(new radiolistener());
        EigenRadio.addActionListener(new radiolistener());

	//Put the radio buttons in a panel.
	                
	selectionPanel.add(AverageRadio);
	selectionPanel.add(DiffRadio);
	selectionPanel.add(EigenRadio);

	controlPanel.add(selectionPanel);

        cont.add(controlPanel, BorderLayout.NORTH);   // Add the control panel to the 
                                                        //   applet's content pane.
        cont.add(imagePanel,BorderLayout.CENTER);
        cont.add(progressPanel,BorderLayout.SOUTH);

	
	// Starts the first training run only after every component above exists, since processImage
	// disables imSel, trainingSetSel and the radios, and its worker later updates the labels.
	processImage();

	AverageFaceImage = eigenFaceObject.getAverageImage();	
	
    }
    
  //Listener for the RadioButtons.
    class radiolistener implements ActionListener {
	/**
	 * Stores which stage was chosen and redraws the middle panel from the arrays of the last
	 * finished run, without retraining.
	 */
	public void actionPerformed(ActionEvent e){
		    //Save the value of the currently selected image in 'intermediateimage'.
		intermediateimage = e.getActionCommand();
		//  And show that intermediate stage.
		swapintermediateimage();
	}
    }	
	
  //Listener for the Buttons.
    class buttonlistener implements ActionListener {
	public void actionPerformed(ActionEvent e){}
    }
    
    // Listener for the lines slider.
    class linesListener implements ChangeListener {
	/**
	 * Reacts only once the slider is released (getValueIsAdjusting is false), so a drag causes a
	 * single processImage call instead of one per step.
	 */
	public void stateChanged(ChangeEvent e) {
	    JSlider source = (JSlider) e.getSource();
	    if (!source.getValueIsAdjusting()) {
		// Value property has changed.. 
		System.out.println("lines="+source.getValue());
		lines = source.getValue();
		processImage();
	    }
	}
    }

	/**
	 * Chooses what the middle panel shows from intermediateimage. The comparisons use ==, so
	 * intermediateimage must hold the same literal instances set as action commands. Each branch
	 * posts its work with invokeLater, so the method can be called from any thread and the label
	 * changes still happen on the event thread.
	 */
	private void swapintermediateimage()
    {
	// Average face picture.
    	if (intermediateimage == "Average")
	{
		   // For "Average", every thumbnail slot is hidden and only the single average-face label
		   // is shown.
		   SwingUtilities.invokeLater(new Runnable() {
			   public void run() {
				    for (int d=0; d<differenceImages.length; d++)
				    {
					    differenceImages[d].setVisible(false);
				    }
				    averageFaceLabel.setVisible(true);
					averageFaceLabel.setIcon(new ImageIcon(AverageFaceImage));
			   }
		   });
	}
	// Difference images.
		if (intermediateimage == "Differences")
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					averageFaceLabel.setVisible(false);
					// Every slot is hidden first, so only those of the last training run's
					// arrays show, also after a switch to a smaller training set.
					for (JLabel slot : differenceImages) slot.setVisible(false);
					for (int d=0; d<DiffImArray.length; d++)
					{
						// Each thumbnail is scaled to 46x56, a quarter of the 184x224 face size in
						// each direction (184/4 = 46, 224/4 = 56).
						differenceImages[d].setIcon(new ImageIcon(DiffImArray[d].getScaledInstance(46, 56, Image.SCALE_SMOOTH)));
						differenceImages[d].setVisible(true);
					}
				}
			});
    }
	// Eigenface images.
	if (intermediateimage == "Eigenfaces")
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					averageFaceLabel.setVisible(false);
					for (JLabel slot : differenceImages) slot.setVisible(false);
					// Same slot handling as the difference branch, fed from EigenfacesArray
					// instead.
					for (int d=0; d<EigenfacesArray.length; d++)
					{
						differenceImages[d].setIcon(new ImageIcon(EigenfacesArray[d].getScaledInstance(46, 56, Image.SCALE_SMOOTH)));
						differenceImages[d].setVisible(true);
					}
				}
			});
    }
    }
    /**
     * Fills the four result labels from the first three entries of result and its last entry, so
     * result must hold at least three entries. Each name is passed straight to the ImageIcon
     * constructor and each num is rounded with Math.rint, which rounds halves to even: 2.5 shows
     * as 2 and 3.5 as 4.
     */
    private void swapMatchImage()
    {
    	SwingUtilities.invokeLater(new Runnable() {
		   public void run() {
			   outputLabel.setIcon(new ImageIcon(result[0].name));
			   outputLabel.setText("1) "+(int)Math.rint(result[0].num));
			   outputLabel2.setIcon(new ImageIcon(result[1].name));
			   outputLabel2.setText("2) "+(int)Math.rint(result[1].num));
			   outputLabel3.setIcon(new ImageIcon(result[2].name));
			   outputLabel3.setText("3) "+(int)Math.rint(result[2].num));
			   // The last label's prefix is the array length, so a result of 40 entries reads "40)
			   // " followed by the rounded value.
			   outputLabel4.setIcon(new ImageIcon(result[result.length-1].name));
			   outputLabel4.setText(result.length+") "+(int)Math.rint(result[result.length-1].num));
		  }
    	});
    }
    
    /**
     * Returns the current query image's pixels with every pixel whose mask entry has a non-zero
     * low byte replaced by opaque red. input must hold at least width*height entries in the same
     * row-major order.
     */
    private int[] overlayImage(int[] input){
	    int[] myImage=new int[width*height];    // The pixels of the current image.
	    PixelGrabber grabber = new PixelGrabber(image[imageNumber], 0, 0, width, height, myImage, 0, width);   
	    try {
		    grabber.grabPixels();
	    } catch (InterruptedException e) {
		    System.out.println("error: "+e);
	    }
	    
	    //Now work through the input mask and change the colour of the output pixel
	    //  based on the mask values.
	    for(int x=0;x<width;x++){
		    for(int y=0;y<height;y++){
		    	// Only the lowest byte of the mask pixel is tested: 0xff000001 turns red,
		    	// 0xffffff00 does not. 0xffff0000 is opaque red in the default ARGB layout.
		    	if((input[y*width+x]&0xff)>0){ myImage[y*width+x]=0xffff0000;}    
		    }
	    }
	    return myImage;
    } // overlayImage

    ////////////////////////////////////////////////////////////////////////////////////
    private void processImage(){
    
    	// The pixels are copied row-major with scan width equal to the image width, so pixel (x,
    	// y) sits at orig[y*width + x].
    	orig=new int[width*height];                    // The reference pixels that
        PixelGrabber grabber = new PixelGrabber(image[imageNumber], 0, 0, width, height, orig, 0, width);   
                                                        //   we use in our operations.
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            System.out.println("error: "+e);
        }
        
        processing.setText("Processing...");
        // The controls, the training combo box among them, stay disabled until the worker
        // thread's invokeLater block turns them back on, so the user cannot start a second run in
        // between.
        imSel.setEnabled(false);
        trainingSetSel.setEnabled(false);
        AverageRadio.setEnabled(false);
        DiffRadio.setEnabled(false);
        EigenRadio.setEnabled(false);
	
        eigenFaceObject = new Eigenface();  // Create the eigenFaceObject object.
		
        // The timer starts before the thread, so the status label begins updating as soon as the
        // first stage sets status.
        timer.start();
	
	// Train and classify in the background, then update the GUI on the event thread.
	Thread imageProcessingThread = new Thread() {
		// Runs the stages in a fixed order: training must come first, because the average,
		// difference and eigenface getters and classify all read from the object just trained.
		// Each status assignment names the stage about to run, for the timer to display.
		public void run() {
			status="Average Face";
 			eigenFaceObject.train(trainingSet[trainingSetNumber]);
			// The average face is scaled to 184x224, the size of the query images, and copied into
			// an RGB BufferedImage so swapintermediateimage can wrap it in an icon directly.
			AverageFaceImage = createBufferedImage(eigenFaceObject.getAverageImage().getScaledInstance(184, 224, Image.SCALE_SMOOTH), BufferedImage.TYPE_INT_RGB);
			status="Differences Image";
			DiffImArray = eigenFaceObject.getDiffImages();
			status="Eigenface Image"; 
			EigenfacesArray = eigenFaceObject.getEigenfaces();
			status="Classify"; 
			try {
				// The query is identified by the file name shown in imSel rather than by the
				// pixels grabbed into orig above.
				result = eigenFaceObject.classify(imSel.getSelectedItem().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Back on the event thread, the displays are refreshed first. timer.stop is called
			// before the label is set to "Done", so no further timer tick can overwrite it with
			// "Processing Done".
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					swapintermediateimage();
					swapMatchImage();
					status="Done";
					timer.stop();
					processing.setText("Done");
					imSel.setEnabled(true);
					trainingSetSel.setEnabled(true);
					AverageRadio.setEnabled(true);
					DiffRadio.setEnabled(true);
					EigenRadio.setEnabled(true);		
				}
			});
			}
	    	};
	imageProcessingThread.start();
    }

	/**
	 * Copies any AWT Image into a new BufferedImage of the given type, e.g.
	 * BufferedImage.TYPE_INT_RGB, by painting it onto the new buffer. The size is read with a null
	 * observer, so it is taken as the image reports it at the moment of the call, without waiting
	 * for loading.
	 */
	public static BufferedImage createBufferedImage(Image image, int imageType) {
 
	    BufferedImage bi = new BufferedImage(image.getWidth(null), 
	        image.getHeight(null), imageType);
	 
	    Graphics2D g2 = bi.createGraphics();
	    g2.drawImage(image, null, null);
	    // Releases the graphics context once the single draw is done; the returned buffer keeps
	    // the painted pixels.
	    g2.dispose();
 
	    return bi;
 
	}
}
