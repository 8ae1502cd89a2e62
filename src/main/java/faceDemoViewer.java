import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Stands in for the applet's host (a browser plug-in or appletviewer): it gives faceDemo a window,
 * the working directory as its code base and images loaded through the AWT Toolkit, then calls
 * init() and start().
 */
public class faceDemoViewer
{
	public static void main(String[] args) throws MalformedURLException
	{
		// new File("") is the working directory; toURI ends a directory URL with a slash, so names
		// resolved against the code base land inside it.
		final URL codeBase = new File("").getAbsoluteFile().toURI().toURL();
		faceDemo demo = new faceDemo() {
			public URL getCodeBase()
			{
				return codeBase;
			}

			public Image getImage(URL url)
			{
				return Toolkit.getDefaultToolkit().getImage(url);
			}
		};
		JFrame frame = new JFrame("faceDemo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(960, 450);
		frame.add(demo);
		demo.init();
		demo.start();
		frame.setVisible(true);
	}
}
