import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galdabex.CameraRecordInfo;
import galdabex.CameraRecordInfo.EventInfo;
import galdabex.CameraRecordInfo.RecordInfo;
import galdabex.CameraRecordInfo.ScheduleInfo;
import galdabex.CameraRecordInfo.ScheduleType;
import galdabex.RecordDataPanel;

import java.awt.image.BufferedImage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PlaybackClient and DateTimeSearchMgr against the stand-in NVR's recordings of stubs/nvr.properties. */
class PlaybackSearchTest {
	PlaybackClient m_client = new PlaybackClient();
	SDKHandle m_player = new SDKHandle();
	DateTimeSearchMgr m_mgr;

	static Date at(String time) throws Exception {
		// A new formatter each call, since SimpleDateFormat is not thread-safe; it parses in the
		// JVM's default time zone, so each expected Date is a local time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
	}

	@BeforeEach
	void login() {
		assertEquals(0, m_client.Create_Handle("review", "review", "127.0.0.1", 5150));
		assertEquals(0, m_client.CreatePlayer(m_player));
		m_mgr = new DateTimeSearchMgr(m_client, m_player);
	}

	@AfterEach
	void logout() {
		m_mgr.cancel();
		m_client.DestroyPlayer(m_player);
		m_client.Destroy_Handle();
	}

	@Test
	void loginListsTheCamerasByChannel() {
		assertEquals("Front Door", m_client.GetCamName(0));
		assertEquals("Warehouse", m_client.GetCamName(3));
		assertEquals("Lobby", m_mgr.getCameraName(2));
		assertEquals(0, m_client.DestroyPlayer(m_player));		// a new player on the same handle
		assertEquals(0, m_client.CreatePlayer(m_player));
		assertEquals("Warehouse", m_client.GetCamName(3));
	}

	@Test
	void searchGivesTheRecordedDaysAndTheirClips() throws Exception {
		assertArrayEquals(new Date[] { at("2026-12-07 00:00"), at("2026-12-08 00:00"), at("2026-12-09 00:00") }, m_mgr.getDateList());

		// One entry per channel, four here; passing true adds the events, while false leaves them
		// out, as the last assertion checks on channel 0.
		CameraRecordInfo[] day = m_mgr.fillDayRecordInfo(at("2026-12-07 00:00"), true);
		assertEquals(4, day.length);
		assertEquals(2, day[0].getRecordList().size());
		assertEquals(at("2026-12-07 13:00"), day[0].getRecordList().get(1).m_dtStartTime);
		assertEquals(CameraRecordInfo.EventType.FOREIGN_OBJECT, m_mgr.fillDayRecordInfo(at("2026-12-08 00:00"), true)[1].getEventList().get(0).m_type);
		assertEquals(0, day[3].getRecordList().size());
		assertEquals(0, m_mgr.fillDayRecordInfo(at("2026-12-07 00:00"), false)[0].getEventList().size());
	}

	@Test
	void dayRecordInfoIsSortedAndLeavesOutUnknownTypes() throws Exception {
		CameraRecordInfo[] day = m_mgr.fillDayRecordInfo(at("2026-12-07 00:00"), true);
		assertEquals(CameraRecordInfo.ScheduleType.OP_RECORD_ONLY, day[1].getScheduleList().get(0).m_type);		// schedules by start
		assertEquals(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY, day[1].getScheduleList().get(1).m_type);
		assertEquals(CameraRecordInfo.EventType.GENERAL_MOTION, day[0].getEventList().get(0).m_type);		// events by type
		assertEquals(CameraRecordInfo.EventType.SIGNAL_LOST, day[0].getEventList().get(1).m_type);
		// Unknown types are dropped rather than mapped to a default, so both lists come back
		// empty.
		CameraRecordInfo warehouse = m_mgr.fillDayRecordInfo(at("2026-12-09 00:00"), true)[3];		// schedule type 9, event type 50
		assertEquals(0, warehouse.getScheduleList().size());
		assertEquals(0, warehouse.getEventList().size());
	}

	@Test
	void timelineDrawsAScheduleReachingIntoTheDayWithoutCuttingIt() throws Exception {
		// The schedule runs from 22:00 the day before to 02:00, so only its last two hours fall in
		// the panel's day; paint must leave the object's own start untouched, which the final
		// assertion checks.
		ScheduleInfo overnight = new ScheduleInfo(ScheduleType.OP_RECORD_ONLY, at("2026-12-06 22:00"), at("2026-12-07 02:00"));
		RecordDataPanel panel = new RecordDataPanel();
		panel.setVisibleScheduled(true);
		panel.setDate(at("2026-12-07 00:00"), at("2026-12-08 00:00"));
		panel.addCameras(new CameraRecordInfo[] { new CameraRecordInfo(0, new ScheduleInfo[] { overnight }, new RecordInfo[0], new EventInfo[0]) });
		panel.setSize(1200, 40);
		panel.paint(new BufferedImage(1200, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals(at("2026-12-06 22:00"), overnight.m_dtStartTime);
	}

	@Test
	void recordInPeriodIsFoundOnlyWhereTheSelectedCamerasRecorded() throws Exception {
		boolean[] frontDoor = { true, false, false, false };
		// The expected result is the midnight of the first day on which a selected channel (true
		// by index) records inside the period; from 19:00 on the 7th, the next Front Door
		// recording is on the 8th. When none is found, the Date lies after the period's end, as
		// both assertTrue calls check.
		assertEquals(at("2026-12-07 00:00"), m_mgr.hasRecordInPeriod(frontDoor, at("2026-12-07 09:00"), at("2026-12-07 10:30")));	// inside a recording
		assertEquals(at("2026-12-08 00:00"), m_mgr.hasRecordInPeriod(frontDoor, at("2026-12-07 19:00"), at("2026-12-08 10:00")));
		assertTrue(m_mgr.hasRecordInPeriod(frontDoor, at("2026-12-13 10:30"), at("2026-12-20 10:30")).after(at("2026-12-20 10:30")));	// after the last day
		assertTrue(m_mgr.hasRecordInPeriod(new boolean[] { false, false, false, true }, at("2026-12-07 00:00"), at("2026-12-09 23:00")).after(at("2026-12-09 23:00")));
		// Lobby, channel 2, first records at 08:58 on the 9th after 13:00 on the 8th; with nothing
		// to play in the period, the start comes back unchanged.
		assertEquals(at("2026-12-09 08:58"), m_mgr.getFirstPlayableDate(2, at("2026-12-08 13:00"), at("2026-12-13 00:00")));
		assertEquals(at("2026-12-13 00:00"), m_mgr.getFirstPlayableDate(2, at("2026-12-13 00:00"), at("2026-12-14 00:00")));
	}

	@Test
	void speedLadderStopsAtSixteenAndASixteenth() {
		// The speed starts at 1 and each step doubles or halves it: four rises reach 16, where a
		// fifth holds, and eight falls from 16 reach 0.0625, where a ninth holds.
		float[] up = { 2, 4, 8, 16, 16 }, down = { 8, 4, 2, 1, 0.5f, 0.25f, 0.125f, 0.0625f, 0.0625f };
		for (float speed : up) {
			assertEquals(0, m_client.SetPlaySpeed(m_player, true));
			assertEquals(speed, m_client.GetPlaySpeed(m_player));
		}
		for (float speed : down) {
			assertEquals(0, m_client.SetPlaySpeed(m_player, false));
			assertEquals(speed, m_client.GetPlaySpeed(m_player));
		}
		assertEquals(4, m_client.SetPlaySpeed(new SDKHandle(), true));
	}

	/** The schedule types offered with the server's settings changed to the given DB type and version. */
	ScheduleType[] scheduleTypes(int dbType, String version, @TempDir Path dir) throws Exception {
		String settings = System.getProperty("nvr.settings");
		Path changed = dir.resolve("nvr-" + dbType + "-" + version + ".properties");
		// Properties keeps the last value of a repeated key, so the appended lines override the
		// originals; the file name carries the type and version, so each call writes its own copy.
		Files.write(changed, (new String(Files.readAllBytes(Paths.get(settings)), StandardCharsets.UTF_8)
				+ "\nserver.dbType=" + dbType + "\nserver.version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("nvr.settings", changed.toString());
		try {
			m_client.RefreshRecordLogs();
			DateTimeSearchMgr mgr = new DateTimeSearchMgr(m_client, m_player);
			mgr.cancel();
			return mgr.getSupportedScheduleTypeList();
		} finally {
			// Restored in finally, so a failed call still leaves the original settings loaded for
			// the next test.
			System.setProperty("nvr.settings", settings);
			m_client.RefreshRecordLogs();
		}
	}

	@Test
	void scheduleTypesFollowDatabaseTypeAndServerVersion(@TempDir Path dir) throws Exception {
		assertArrayEquals(new ScheduleType[] { ScheduleType.OP_RECORD_ONLY, ScheduleType.OP_RECORD_BOOST, ScheduleType.OP_RECORD_MOVING_ONLY },
				m_mgr.getSupportedScheduleTypeList());		// main console 3.6
		assertArrayEquals(new ScheduleType[] { ScheduleType.OP_RECORD_ONLY, ScheduleType.OP_RECORD_BOOST, ScheduleType.OP_RECORD_MOVING_ONLY },
				scheduleTypes(2, "4.0.1.3", dir));
		assertArrayEquals(new ScheduleType[] { ScheduleType.OP_RECORD_ONLY, ScheduleType.OP_RECORD_MOVING_ONLY }, scheduleTypes(0, "3.4.9.1", dir));
		assertArrayEquals(new ScheduleType[] { ScheduleType.OP_RECORD_ONLY, ScheduleType.OP_RECORD_ON_EVENT }, scheduleTypes(1, "3.6.0.0", dir));
	}
}
