import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import galdabex.CameraRecordInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PlaybackClient and DateTimeSearchMgr against the stand-in NVR's recordings of stubs/nvr.properties. */
class PlaybackSearchTest {
	PlaybackClient m_client = new PlaybackClient();
	SDKHandle m_player = new SDKHandle();
	DateTimeSearchMgr m_mgr;

	static Date at(String time) throws Exception {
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
		m_client.DestroyPlaye(m_player);
		m_client.Destroy_Handle();
	}

	@Test
	void loginListsTheCamerasByChannel() {
		assertEquals("Front Door", m_client.GetCamName(0));
		assertEquals("Warehouse", m_client.GetCamName(3));
		assertEquals("Lobby", m_mgr.getCameraName(2));
	}

	@Test
	void searchGivesTheRecordedDaysAndTheirClips() throws Exception {
		assertArrayEquals(new Date[] { at("2026-12-07 00:00"), at("2026-12-08 00:00"), at("2026-12-09 00:00") }, m_mgr.getDateList());

		CameraRecordInfo[] day = m_mgr.fillDayRecordInfo(at("2026-12-07 00:00"), true);
		assertEquals(4, day.length);
		assertEquals(2, day[0].getRecordList().size());
		assertEquals(at("2026-12-07 13:00"), day[0].getRecordList().get(1).m_dtStartTime);
		assertEquals(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY, day[1].getScheduleList().get(0).m_type);
		assertEquals(CameraRecordInfo.EventType.FOREIGN_OBJECT, m_mgr.fillDayRecordInfo(at("2026-12-08 00:00"), true)[1].getEventList().get(0).m_type);
		assertEquals(0, day[3].getRecordList().size());
	}
}
