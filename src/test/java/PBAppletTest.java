/*
 * Drives PBApplet the way a page does, through PageHost, which records each javascript call the
 * applet makes. Tests log in as a playback user, open the search dialog, set a camera and period
 * as a timeline drag would, and wait until the play time and camera name show in the picture. The
 * player's time, state and speed are then read straight from PlaybackClient to check the page's
 * commands, the dialog's period checks, snapshots and LeavePage.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.michaelbaranov.microba.calendar.CalendarPane;
import galdabex.GaldaBex;
import galdabex.SnapShotDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The playback jobs, run through PBApplet in a window as the page (AppletHost) drives it, on the stand-in's recordings. */
class PBAppletTest {
	PBApplet m_applet = new PBApplet();
	/**
	 * Built in the field initialiser, so the applet is already started and has sent CreateComplete
	 * before any test method runs.
	 */
	PageHost m_page = new PageHost(m_applet, "en");

	static Date at(String time) throws Exception {
		// Minute precision, read in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
	}

	void login() throws Exception {
		m_applet.UserLoginServer("review", "review");
		PageHost.waitFor(() -> m_page.heard("AsyncComplete(\"UserLoginServer\""));
		// Only a user allowed playback gets a player and so a search manager.
		assertNotNull(m_applet.m_searchMgr);
	}

	/** Opens the search dialog and selects the camera's period as a drag on its timeline does. */
	GaldaBex search(int camera, String start, String end) throws Exception {
		m_applet.SendWebCmd("search");
		GaldaBex dialog = PageHost.dialog(GaldaBex.class);
		// One flag per camera, four in all; only the given camera is selected.
		boolean[] selected = new boolean[4];
		selected[camera] = true;
		Date dtStart = at(start), dtEnd = at(end);
		// Run on the event thread with invokeAndWait, so the selection is set before search
		// returns.
		SwingUtilities.invokeAndWait(() -> dialog.handleSelection(selected, dtStart, dtEnd));
		return dialog;
	}

	/** Chooses the period in the search dialog and waits for it to play in the applet. */
	void play(int camera, String start, String end) throws Exception {
		PageHost.click(search(camera, start, end), "OK");
		// The OSD contains the camera name only once updateTime has given a play time.
		PageHost.waitFor(() -> m_applet.getOSD().contains(m_applet.m_PlaybackClient.GetCamName(camera)));
	}

	Date time() {
		return m_applet.m_PlaybackClient.GetCurrentTime(m_applet.m_playerHandle);
	}

	int state() {
		// GetPlayerState fills the passed object; its return code is ignored here.
		Np_PlayerState state = new Np_PlayerState();
		m_applet.m_PlaybackClient.GetPlayerState(m_applet.m_playerHandle, state);
		return state.state;
	}

	@AfterEach
	void close() throws Exception {
		m_applet.m_timer.cancel();
		m_page.close();
	}

	@Test
	void loginCreatesThePlayerAndTheSearch() throws Exception {
		assertTrue(m_page.heard("CreateComplete()"));
		login();
		assertNotEquals(0, m_applet.m_playerHandle.handleValue);
		assertEquals("Lobby", m_applet.m_searchMgr.getCameraName(2));
	}

	@Test
	void loginDialogAsksAgainForAPlaybackUser() throws Exception {
		// This account is refused for playback, so the login dialog asks for another.
		m_applet.UserLoginServer("guard", "guard");		// a live-view user only
		LoginDialog dialog = PageHost.dialog(LoginDialog.class);
		PageHost.find(dialog, JTextField.class).setText("review");
		PageHost.find(dialog, JPasswordField.class).setText("review");
		PageHost.click(dialog, "OK");
		PageHost.waitFor(() -> m_applet.m_searchMgr != null);
	}

	@Test
	void searchChosenPeriodPlaysInTheApplet() throws Exception {
		login();
		play(0, "2026-12-07 09:00", "2026-12-07 10:30");
		assertEquals(Np_PlayerState.kStateRunning, state());
		// The play time lies in the selection, start included and end excluded.
		assertTrue(!time().before(at("2026-12-07 09:00")) && time().before(at("2026-12-07 10:30")));
		assertTrue(!m_applet.m_searchMgr.IsCamSelected());
		// getImage returns a BufferedImage, so the cast holds; 320,240 is the centre of the 640 by
		// 480 picture.
		BufferedImage image = (BufferedImage) m_applet.getImage();
		assertNotEquals(0, image.getRGB(320, 240) & 0xffffff);		// a frame is drawn
		Color background = new Color(image.getRGB(630, 100));		// Front Door's picture is tinted blue
		assertTrue(background.getBlue() > background.getRed() + 50);
	}

	@Test
	void playbackStartsAtTheFirstRecordingAndTheControlsDriveThePlayer() throws Exception {
		login();
		play(1, "2026-12-07 09:00", "2026-12-07 17:00");
		// Playback starts within a minute of the camera's first recording, not at the start of the
		// selection.
		assertTrue(!time().before(at("2026-12-07 10:00")) && time().before(at("2026-12-07 10:01")));
		m_applet.SendWebCmd("pause");
		assertEquals(Np_PlayerState.kStatePaused, state());
		long paused = time().getTime();
		m_applet.SendWebCmd("stepforward");
		m_applet.SendWebCmd("stepforward");
		m_applet.SendWebCmd("stepbackward");
		// Two steps forward and one back leave the time 100 ms past the paused time, one step
		// being 100 ms here.
		assertEquals(paused + 100, time().getTime());
		m_applet.SendWebCmd("next");
		assertEquals(at("2026-12-07 15:45"), time());
		m_applet.SendWebCmd("previous");
		assertEquals(at("2026-12-07 10:00"), time());
		// Speedup doubles the speed from 1 to 2; two speeddowns halve it twice, to 0.5.
		m_applet.SendWebCmd("speedup");
		assertEquals(2.0f, m_applet.m_PlaybackClient.GetPlaySpeed(m_applet.m_playerHandle));
		m_applet.SendWebCmd("speeddown");
		m_applet.SendWebCmd("speeddown");
		assertEquals(0.5f, m_applet.m_PlaybackClient.GetPlaySpeed(m_applet.m_playerHandle));
		m_applet.SendWebCmd("play");
		assertEquals(Np_PlayerState.kStateRunning, state());
	}

	@Test
	void previousAndNextDayGoFromTheDayPickedInTheCalendar() throws Exception {
		login();
		m_applet.SendWebCmd("search");
		GaldaBex dialog = PageHost.dialog(GaldaBex.class);
		CalendarPane calendar = PageHost.find(dialog, CalendarPane.class);
		Date picked = at("2026-12-07 00:00");
		SwingUtilities.invokeAndWait(() -> { try { calendar.setDate(picked); } catch (Exception e) { } });
		// Clicks each button whose action command is ACTION_NEXT, moving the calendar a day
		// forward from the picked date.
		for (JButton button : PageHost.findAll(dialog, JButton.class))
			if (GaldaBex.ACTION_NEXT.equals(button.getActionCommand()))
				SwingUtilities.invokeAndWait(button::doClick);
		Date shown = calendar.getDate();
		PageHost.click(dialog, "Cancel");
		assertTrue(DateTimeSearchMgr.theSameDay(at("2026-12-08 00:00"), shown));
	}

	@Test
	void settingValidatesThePeriodWithItsMessages() throws Exception {
		login();
		m_applet.SendWebCmd("search");
		GaldaBex dialog = PageHost.dialog(GaldaBex.class);
		List<JSpinner> spinners = PageHost.findAll(dialog, JSpinner.class);	// start date, start time, end date, end time
		// The click runs on its own thread while answerMessage reads and dismisses each message
		// box.
		new Thread(() -> { try { PageHost.click(dialog, "Setting"); } catch (Exception e) { } }).start();
		assertEquals("No camera is selected", PageHost.answerMessage());

		search(3, "2026-12-07 09:00", "2026-12-07 10:30");	// the camera without recordings
		// The end is set 13 days after the start; Setting keeps at most 7 days by moving the start
		// to 7 days before the end, then reports no recordings for camera 3.
		Date end = at("2026-12-20 10:30");
		SwingUtilities.invokeAndWait(() -> spinners.get(2).setValue(end));
		new Thread(() -> { try { PageHost.click(dialog, "Setting"); } catch (Exception e) { } }).start();
		assertTrue(PageHost.answerMessage().startsWith("Maximum video length you can view is 7 days.\nStarting time is revised to 2026/12/13 10:30"));
		assertEquals("No Recorded Video on selected period.", PageHost.answerMessage());
		assertEquals(at("2026-12-13 10:30"), spinners.get(0).getValue());
		PageHost.click(dialog, "Cancel");
	}

	@Test
	void snapshotOfThePlaybackIsSavedAndWatermarked(@TempDir Path dir) throws Exception {
		login();
		play(2, "2026-12-08 12:00", "2026-12-08 12:05");
		m_applet.SendWebCmd("saveimage");
		PageHost.click(PageHost.dialog(SnapShotDialog.class), "Close");
		PageHost.waitFor(() -> m_page.heard("AsyncComplete(\"saveimage\", 0)"));

		File file = dir.resolve("playback.bmp").toFile();
		// The BMP is written 640 wide with the yellow OSD at the bottom; a GIF name returns
		// nonzero.
		assertEquals(0, m_applet.saveImage(file.getPath(), m_applet.getImage()));
		BufferedImage saved = ImageIO.read(file);
		assertEquals(640, saved.getWidth());
		boolean yellow = false;		// play time and camera name, drawn at the bottom
		for (int x = 0; x < 640; x++)
			for (int y = 440; y < 480; y++)
				yellow |= (saved.getRGB(x, y) & 0xffffff) == 0xffff00;
		assertTrue(yellow);
		assertNotEquals(0, m_applet.saveImage(dir.resolve("playback.gif").toString(), m_applet.getImage()));
	}

	@Test
	void leavingThePageDestroysPlayerAndHandle() throws Exception {
		login();
		play(0, "2026-12-09 09:00", "2026-12-09 09:30");
		m_applet.LeavePage();
		// After LeavePage, both a state query on the old player and a new CreatePlayer give 4.
		assertEquals(4, m_applet.m_PlaybackClient.GetPlayerState(m_applet.m_playerHandle, new Np_PlayerState()));
		assertEquals(4, m_applet.m_PlaybackClient.CreatePlayer(new SDKHandle()));
	}
}
