/*
 * Drives LVApplet the way a page does, through PageHost, which hosts the applet and records each
 * javascript call it receives so tests can ask whether it was heard. Each test gets a fresh
 * applet, opens a page in a language, usually logs in, connects cameras and then checks both the
 * client's state and the calls the page received. Helpers wait for conditions because login,
 * connection and dialogs complete on other threads. After each test the applet's timer is
 * cancelled and the page closed.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galdabex.ISnapShotProvider;
import galdabex.SnapShotDialog;
import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The live-view jobs, run through LVApplet in a window as the page (AppletHost) drives it, on the stand-in NVR. */
class LVAppletTest {
	/**
	 * JUnit makes a new instance of the class for each test by default, so every test starts with
	 * an unused applet.
	 */
	LVApplet m_applet = new LVApplet();
	/**
	 * Set by open; every test calls open, directly or through login, before close uses it.
	 */
	PageHost m_page;

	/**
	 * Hosting starts the applet, so CreateComplete has been heard by the time open returns, as the
	 * first test checks.
	 */
	void open(String language) {
		m_page = new PageHost(m_applet, language);
	}

	/** Starts the live view and logs in as admin. */
	void login() throws InterruptedException {
		open("en");
		m_applet.UserLoginServer("admin", "admin");
		// The login runs from the applet's queue on its timer thread, so the test waits for the
		// page to hear LoginUserAccount rather than for the call to return.
		PageHost.waitFor(() -> m_page.heard("LoginUserAccount"));
	}

	camConnectState state(int chIndex) {
		return m_applet.m_LiveviewClient.GetCameraConnectState(chIndex);
	}

	void connect(long camID) throws InterruptedException {
		m_applet.ConnectByTreeItemDoubleClick(camID);
		int ch = m_applet.m_LiveviewClient.GetCameraChIndex(camID);
		// Waits for both the connect state and the page's tree notice; the channel is looked up
		// right after the connect call, so the camera has its channel at once.
		PageHost.waitFor(() -> state(ch) == camConnectState.camState_Running && m_page.heard("TreeItemStatusChanged(\"" + camID + "\",\"CameraPlay\")"));
	}

	@AfterEach
	void close() throws Exception {
		// The timer goes first, so no queued command runs while the page shuts down.
		m_applet.m_timer.cancel();
		m_page.close();
	}

	@Test
	void startTellsThePageAndMapsTheLanguage() throws Exception {
		open("zh_tw");
		assertTrue(m_page.heard("CreateComplete()"));
		// The zh_tw table has "Snapshot"; text missing from the table comes back unchanged.
		assertEquals("快照", Resource.MapString("Snapshot"));
		assertEquals("No such text", Resource.MapString("No such text"));
	}

	@Test
	void loginSubscribesAndTellsThePageTheCameras() throws Exception {
		login();
		// The camera count, then the four camera IDs joined by semicolons.
		assertTrue(m_page.heard("CameraInfoChanged(\"4\",\"101;102;103;104\")"));
		assertTrue(m_page.heard("LoginUserAccount(\"admin\",\"admin\")"));
		assertTrue(m_page.heard("AsyncComplete(\"UserLoginServer\", 0)"));
		assertEquals("Parking Lot", m_applet.GetCameraName("102"));
		// The first unsubscribe gives 0, showing login subscribed; a second one gives 4.
		assertEquals(0, m_applet.m_LiveviewClient.Event_Unsubscribe());		// it was subscribed; now it is not
		assertEquals(4, m_applet.m_LiveviewClient.Event_Unsubscribe());
	}

	@Test
	void wrongPasswordAsksAgainInTheLoginDialog() throws Exception {
		open("en");
		// The wrong password makes the queued login open LoginDialog, whose fields the test fills
		// with another account.
		m_applet.UserLoginServer("admin", "wrong");
		LoginDialog dialog = PageHost.dialog(LoginDialog.class);
		PageHost.find(dialog, JTextField.class).setText("guard");
		PageHost.find(dialog, JPasswordField.class).setText("guard");
		new Thread(() -> { try { PageHost.click(dialog, "OK"); } catch (Exception e) { } }).start();
		PageHost.waitFor(() -> m_page.heard("LoginUserAccount(\"guard\",\"guard\")"));
		assertTrue(m_page.heard("CameraInfoChanged(\"4\""));
	}

	@Test
	void cancelledLoginTellsThePageNothing() throws Exception {
		open("en");
		m_applet.UserLoginServer("nobody", "x");
		PageHost.click(PageHost.dialog(LoginDialog.class), "Cancel");
		// AsyncComplete is still sent after a cancel, but neither camera list nor account reaches
		// the page.
		PageHost.waitFor(() -> m_page.heard("AsyncComplete(\"UserLoginServer\""));
		assertFalse(m_page.heard("CameraInfoChanged"));
		assertFalse(m_page.heard("LoginUserAccount"));
	}

	@Test
	void connectStopPlayDropAndDetach() throws Exception {
		login();
		connect(101);
		// The seventh flag stays false until digitalptz is sent, as the digital PTZ test shows.
		assertTrue(m_page.heard("EnablePTZControl(\"true\",\"true\",\"true\",\"true\",\"true\",\"true\",\"false\")"));
		// Matched as a prefix, with a longer wait of 7000 ms.
		PageHost.waitFor(() -> m_page.heard("StatusWndChanged(\"127.0.0.1\",\"Front Door\",\"Playing\",\"9") , 7000);

		// Stop leaves the camera connecting and enables the play button; play brings it back to
		// running; drop stops it and marks its tree item disconnected.
		m_applet.SendWebCmd("stop");
		assertEquals(camConnectState.camState_Connecting, state(0));
		assertTrue(m_page.heard("ButtonStatusChanged(\"BUTTON_PLAY\", 1)"));
		m_applet.SendWebCmd("play");
		PageHost.waitFor(() -> state(0) == camConnectState.camState_Running);
		m_applet.SendWebCmd("drop");
		assertEquals(camConnectState.camState_Stopped, state(0));
		assertTrue(m_page.heard("TreeItemStatusChanged(\"101\",\"CameraDisConnect\")"));

		// Camera 101 was dropped from channel 0, so 103 lands on channel 1, which becomes the
		// selected channel; detaching it frees its channel, leaving 103 with index -1.
		m_applet.ConnectByTreeItemDrop(103);		// into the view: the camera on view stops
		PageHost.waitFor(() -> state(1) == camConnectState.camState_Running);
		assertEquals(1, m_applet.m_nuPreview.GetSelectChIndex());
		assertEquals(0, m_applet.LiveView_DetachSession());
		assertEquals(-1, m_applet.m_LiveviewClient.GetCameraChIndex(103));
	}

	@Test
	void nineChannelsAtMost() throws Exception {
		login();
		// Each pass attaches and detaches camera 104; after MAX_CHANNEL_NUMBER passes a direct
		// CameraConnect of 104 gives 4.
		for (int i = 0; i < NuPreview.MAX_CHANNEL_NUMBER; i++) {
			assertEquals(0, m_applet.LiveView_AttachSession("0", "104"));
			assertEquals(0, m_applet.LiveView_DetachSession());
		}
		assertEquals(4, m_applet.m_LiveviewClient.CameraConnect(104));
	}

	/**
	 * Refreshes the snapshot, then reads its 320 by 240 pixels as default RGB ints for comparison.
	 */
	static int[] pixels(NuPreview.SnapShotMgr snapshot) throws Exception {
		snapshot.updateData();
		PixelGrabber grabber = new PixelGrabber(snapshot.getImage(), 0, 0, 320, 240, true);
		grabber.grabPixels();
		return (int[]) grabber.getPixels();
	}

	@Test
	void ptzMovesTheCameraAndHomeBringsItBack() throws Exception {
		login();
		connect(102);
		// An inner SnapShotMgr bound to the applet's own preview.
		NuPreview.SnapShotMgr snapshot = m_applet.m_nuPreview.new SnapShotMgr();
		int[] home = pixels(snapshot);
		// Moving up and right for 400 ms changes the picture; PTZHome must restore it pixel for
		// pixel.
		m_applet.PTZUpRight(true);
		Thread.sleep(400);
		m_applet.PTZUpRight(false);
		Thread.sleep(300);
		assertFalse(java.util.Arrays.equals(home, pixels(snapshot)));
		m_applet.PTZHome(true);
		Thread.sleep(300);
		assertArrayEquals(home, pixels(snapshot));
	}

	@Test
	void digitalPtzPansAndZoomsThePictureWithinItsLimits() throws Exception {
		login();
		connect(101);
		m_applet.SendWebCmd("digitalptz");
		assertTrue(m_applet.m_nuPreview.IsEnableDigitalPTZ());
		assertTrue(m_page.heard("EnablePTZControl(\"true\",\"true\",\"true\",\"true\",\"true\",\"true\",\"true\")"));

		// Holding tele zooms until the ratio reaches 8, then releasing stops it.
		m_applet.PTZZoomTele(true);		// the applet zooms its picture, not the camera, up to 8 times
		PageHost.waitFor(() -> m_applet.m_nuPreview.GetZoomRatio() == 8.0f);
		m_applet.PTZZoomTele(false);
		NuPreview preview = m_applet.m_nuPreview;
		NuPreview.SnapShotMgr snapshot = preview.new SnapShotMgr();
		// Far moves are clamped: at 8 times zoom the window is 320/8 = 40 wide and 240/8 = 30
		// high, so at the top left the insets (top, left, bottom, right) are 0, 0, 210, 280, and
		// at the bottom right 210, 280, 0, 0.
		preview.MoveTopLeft(-100000, -100000);
		snapshot.updateData();
		assertEquals(new Insets(0, 0, 240 - 30, 320 - 40), snapshot.getDigitalPTZInsets());
		preview.MoveTopLeft(100000, 100000);
		snapshot.updateData();
		assertEquals(new Insets(240 - 30, 320 - 40, 0, 0), snapshot.getDigitalPTZInsets());
		// Zooming out by any large factor stops at a ratio of 1.
		preview.ZoomOut(1000f);
		assertEquals(1.0f, preview.GetZoomRatio());

		m_applet.SendWebCmd("resetdigitalptz");
		assertFalse(preview.IsEnableDigitalPTZ());
		assertEquals(1.0f, preview.GetZoomRatio());
	}

	@Test
	void audioMenuTurnsTheSelectedCamerasSoundOnAndOff() throws Exception {
		login();
		// With no camera on view the call returns 4.
		assertEquals(4, m_applet.LiveView_SetAudioOn());		// no camera on view
		connect(102);
		// EnableAudio toggles the selected channel's sound: the first event turns it on, the
		// second off.
		m_applet.actionPerformed(new ActionEvent(m_applet, 0, "EnableAudio"));
		assertEquals(camAudioState.camAudio_On, m_applet.m_LiveviewClient.GetCameraAudioState(0));
		assertEquals(0, m_applet.LiveView_SetAudioOn());
		m_applet.actionPerformed(new ActionEvent(m_applet, 0, "EnableAudio"));
		assertEquals(camAudioState.camAudio_Off, m_applet.m_LiveviewClient.GetCameraAudioState(0));
	}

	@Test
	void snapshotDialogOpensFromThePage() throws Exception {
		login();
		connect(103);
		// The applet only asks the page to click saveimage; the test then sends the command as the
		// page's button would.
		m_applet.actionPerformed(new ActionEvent(m_applet, 0, "Snapshot"));
		assertTrue(m_page.heard("doClick('saveimage');"));
		m_applet.SendWebCmd("saveimage");
		PageHost.click(PageHost.dialog(SnapShotDialog.class), "Close");
		PageHost.waitFor(() -> m_page.heard("AsyncComplete(\"saveimage\", 0)"));
		// The snapshot dialog still opens after stop, with no frame on view.
		m_applet.SendWebCmd("stop");		// no frame on view now
		m_applet.SendWebCmd("saveimage");
		PageHost.click(PageHost.dialog(SnapShotDialog.class), "Close");
	}

	@Test
	void snapshotDialogShowsALargePictureInItsProportions() throws Exception {
		open("en");
		// A 1600 by 900 picture is shown at 800 by 450, half size with its 16:9 proportions kept.
		BufferedImage wide = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
		SnapShotDialog dialog = new SnapShotDialog(null, "Snapshot", new ISnapShotProvider() {
			public String getCameraInfo() { return ""; }
			public Image getImage() { return wide; }
			public String getOSD() { return ""; }
			public Insets getDigitalPTZInsets() { return null; }
			public int saveImage(String strFileName, Image image) { return 0; }
		});
		dialog.updateData();
		Icon preview = PageHost.find(dialog, JLabel.class).getIcon();
		assertEquals(800, preview.getIconWidth());
		assertEquals(450, preview.getIconHeight());
		dialog.dispose();
	}

	@Test
	void snapshotIsWrittenAndWatermarked(@TempDir Path dir) throws Exception {
		login();
		connect(101);
		NuPreview.SnapShotMgr snapshot = m_applet.m_nuPreview.new SnapShotMgr();
		snapshot.updateData();
		// BMP and JPEG files are written and read back; a PNG name returns nonzero and leaves no
		// file.
		File bmp = dir.resolve("shot.bmp").toFile();
		assertEquals(0, snapshot.saveImage(bmp.getPath(), snapshot.getImage()));
		BufferedImage saved = ImageIO.read(bmp);
		assertEquals(320, saved.getWidth());
		Color background = new Color(saved.getRGB(20, 20));		// Front Door's picture is tinted blue
		assertTrue(background.getBlue() > background.getRed() + 50);
		boolean yellow = false;		// the time and camera name, drawn in yellow at the bottom
		// Scans the bottom 40 rows for an exact yellow pixel.
		for (int x = 0; x < 320; x++)
			for (int y = 200; y < 240; y++)
				yellow |= (saved.getRGB(x, y) & 0xffffff) == 0xffff00;
		assertTrue(yellow);
		assertEquals(0, snapshot.saveImage(dir.resolve("shot.jpg").toString(), snapshot.getImage()));
		assertTrue(ImageIO.read(dir.resolve("shot.jpg").toFile()) != null);
		assertNotEquals(0, snapshot.saveImage(dir.resolve("shot.png").toString(), snapshot.getImage()));
		assertFalse(Files.exists(dir.resolve("shot.png")));
	}

	@Test
	void recordStatusEventsSetTheRecordingIcon() throws Exception {
		login();
		connect(101);
		connect(102);
		connect(103);
		connect(104);
		// Four cameras take channels 0 to 3 in connect order; the wait is for channel 2's event
		// state, then each other channel's recording state is checked.
		PageHost.waitFor(() -> m_applet.m_LiveviewClient.GetCameraRecordingState(2) == NpDefine.CameraRecordingState.camRecord_Event);
		assertEquals(NpDefine.CameraRecordingState.camRecord_Recording, m_applet.m_LiveviewClient.GetCameraRecordingState(0));
		assertEquals(NpDefine.CameraRecordingState.camRecord_Motion, m_applet.m_LiveviewClient.GetCameraRecordingState(1));
		assertEquals(NpDefine.CameraRecordingState.camRecord_NoRecord, m_applet.m_LiveviewClient.GetCameraRecordingState(3));
	}

	/** The SDK's event that the connection to the server is lost. */
	static void serverLost() {
		// Holds the NuSDKStub class lock while setting _eventType and firing the callback, so the
		// two steps are not interleaved with other code locking that class.
		NuSDKJni sdk = NuSDKJni.GetInstance();
		synchronized (NuSDKStub.class) {
			sdk._eventType = 3112;
			sdk.EventCallback_JNI();
		}
	}

	@Test
	void reconnectsWithNoCameraOpen() throws Exception {
		login();
		// Reconnecting must give a new nonzero handle; the old one is kept for comparison.
		long handle = m_applet.m_LiveviewClient.m_handle;
		serverLost();
		PageHost.waitFor(() -> m_applet.m_LiveviewClient.m_handle != handle && m_applet.m_LiveviewClient.m_handle != 0, 7000);
	}

	@Test
	void reconnectsTheCamerasThatWereOpen() throws Exception {
		login();
		connect(101);
		connect(102);
		long handle = m_applet.m_LiveviewClient.m_handle;
		serverLost();
		// After reconnecting, each camera is back on its former channel.
		PageHost.waitFor(() -> m_applet.m_LiveviewClient.m_handle != handle && state(1) == camConnectState.camState_Running, 7000);
		assertEquals(0, m_applet.m_LiveviewClient.GetCameraChIndex(101));
		assertEquals(1, m_applet.m_LiveviewClient.GetCameraChIndex(102));
		PageHost.waitFor(() -> state(0) == camConnectState.camState_Running);
	}

	@Test
	void reconnectsTheCamerasLeftAfterADetach() throws Exception {
		login();
		connect(101);
		connect(102);
		m_applet.SelectCameraByTreeItemID(101);
		// With 101 detached, 102 is alone; it must come back running on whatever channel it then
		// has.
		assertEquals(0, m_applet.LiveView_DetachSession());		// 102 stays alone, on channel 1
		long handle = m_applet.m_LiveviewClient.m_handle;
		serverLost();
		PageHost.waitFor(() -> m_applet.m_LiveviewClient.m_handle != handle
			&& state(m_applet.m_LiveviewClient.GetCameraChIndex(102)) == camConnectState.camState_Running, 7000);
	}

	@Test
	void handleCallsCreateAndDestroyWhatTheyAreNamedFor() throws Exception {
		open("en");
		assertEquals(0, m_applet.CreateHandle(1, "guard", "guard", "127.0.0.1", "5150"));
		assertEquals(0, m_applet.LiveView_CreatePlayer());
		// An ID the server does not know gives 4 and no channel.
		assertEquals(4, m_applet.LiveView_AttachSession("0", "999"));		// no such camera on the server
		assertEquals(-1, m_applet.m_LiveviewClient.GetCameraChIndex(999));
		assertEquals(0, m_applet.LiveView_AttachSession("0", "102"));
		PageHost.waitFor(() -> state(m_applet.m_LiveviewClient.GetCameraChIndex(102)) == camConnectState.camState_Running);
		assertEquals(0, m_applet.LiveView_DetachSession());
		assertEquals(0, m_applet.LiveView_DestroyPlayer());
		// The player's field is zero after destroying it, while the handle is still destroyable
		// once; a second destroy gives 4.
		assertEquals(0, m_applet.m_LiveviewClient.m_lvplayer);
		assertEquals(0, m_applet.DestroyHandle());		// the handle lived on after the player
		assertEquals(4, m_applet.DestroyHandle());
	}

	@Test
	void leavingThePageDisconnects() throws Exception {
		login();
		connect(104);
		// A drag over the view sets the move-drop cursor.
		m_applet.TreeDragCoordinate(3, 3);
		assertEquals(java.awt.dnd.DragSource.DefaultMoveDrop, m_applet.getCursor());
		m_applet.LeavePage();
		// After LeavePage, creating a player on the old handle gives 4.
		assertEquals(4, m_applet.m_LiveviewClient.m_clientSDK.LiveView_CreatePlayer_Java(m_applet.m_LiveviewClient.m_handle));
	}
}
