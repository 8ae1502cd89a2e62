/*
 * Drives the viewer end to end. It starts faceDemoViewer.main, takes the faceDemo from the visible
 * frame and waits for each run to finish. It then checks the chosen face, the first match, the
 * progress, the training set list being disabled during a run and the number of visible thumbnails
 * per training set. Every read or change of Swing state goes through onEventThread, so it runs on
 * the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class faceDemoViewerTest
{
	faceDemo demo;

	/**
	 * The five-minute limit bounds all the training runs the test starts.
	 */
	@Test(timeout = 300000)
	public void trainsMatchesAndShowsOneThumbnailPerImageOfTheSet() throws Exception
	{
		faceDemoViewer.main(new String[0]);
		// The demo is the first component of the visible JFrame's content pane, where the viewer
		// added it.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof JFrame && frame.isVisible()) demo = (faceDemo) ((JFrame) frame).getContentPane().getComponent(0);
		waitForRun();
		assertEquals("face1-3.png", onEventThread(() -> demo.imSel.getSelectedItem()));
		assertEquals("face1-1.png", firstMatch());
		assertEquals(100, faceDemo.eigenFaceObject.getProgress());

		// A run started from the face list keeps the training set list off until it is done.
		assertFalse(onEventThread(() -> {
			demo.imSel.setSelectedItem("face3-3.png");
			return demo.trainingSetSel.isEnabled();
		}));
		waitForRun();
		assertTrue(onEventThread(() -> demo.trainingSetSel.isEnabled()));
		assertEquals("face3-1.png", firstMatch());

		onEventThread(() -> {
			demo.DiffRadio.doClick();
			return null;
		});
		// With the difference radio chosen, the visible thumbnails count the current training set:
		// 5 for a few images and 24 for most images.
		assertEquals(5, visibleThumbnails());
		choose(demo.trainingSetSel, "most images");
		assertEquals(24, visibleThumbnails());
		choose(demo.trainingSetSel, "a few images");
		assertEquals(5, visibleThumbnails());
	}

	void choose(JComboBox box, String item) throws Exception
	{
		onEventThread(() -> {
			box.setSelectedItem(item);
			return null;
		});
		waitForRun();
	}

	/** A run disables the face list until it is done and the status reads Done. */
	void waitForRun() throws Exception
	{
		// The test polls every 100 ms until the face list is enabled again and the status is Done.
		while (!onEventThread(() -> demo.imSel.isEnabled() && "Done".equals(faceDemo.status)))
			Thread.sleep(100);
		// This empty task runs after every event already queued, so updates posted as the run
		// ended are applied before the caller reads the UI.
		onEventThread(() -> null);
	}

	String firstMatch() throws Exception
	{
		// The match's file name is taken from the description of the output label's icon.
		return onEventThread(() -> ((ImageIcon) demo.outputLabel.getIcon()).getDescription());
	}

	int visibleThumbnails() throws Exception
	{
		return onEventThread(() -> {
			int visible = 0;
			for (JLabel thumbnail : demo.differenceImages)
				if (thumbnail.isVisible()) visible++;
			return visible;
		});
	}

	static <T> T onEventThread(Callable<T> call) throws Exception
	{
		// FutureTask lets invokeLater run the call on the event thread while get blocks the test
		// thread for the result, rethrowing any failure as an ExecutionException.
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		return task.get();
	}
}
