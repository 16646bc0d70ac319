/*
 * Serves date-and-time searches and short previews of recorded video through a playback client.
 * Construction reads the server's database type and version to choose the schedule types offered,
 * reads the camera count, and starts a 33 ms timer that polls player state through run. Day
 * queries merge schedule, record and event logs into one CameraRecordInfo per camera, while period
 * queries walk the sorted date list day by day. previewPeriod attaches this object as video and
 * audio listener, so decoded frames and samples return through onImageArrival and onSoundArrival,
 * which draw into the caller's image and play sound until stopPreview detaches the session.
 */
import galdabex.CameraRecordInfo;
import galdabex.CameraRecordInfo.EventInfo;
import galdabex.CameraRecordInfo.EventType;
import galdabex.CameraRecordInfo.RecordInfo;
import galdabex.CameraRecordInfo.ScheduleInfo;
import galdabex.CameraRecordInfo.ScheduleType;
import galdabex.IDateTimeSearcher;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * The object is its own timer task, so run is the periodic state poll and cancel ends the timer
 * thread too.
 */
public class DateTimeSearchMgr extends TimerTask implements IDateTimeSearcher, VideoListenerPb, AudioListenerPb {
	public static final int Np_Result_OK = 0;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, small enough for int arithmetic before widening to
	 * long.
	 */
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;// 天毫秒数

	private PlaybackClient m_playbackClient = null;
	private SDKHandle m_playerHandle = null;
	/**
	 * A handleValue of 0 means no session is attached; previewPeriod and stopPreview detach only
	 * when it is nonzero and set it back to 0 afterwards.
	 */
	private SDKHandle m_sessionHandle = new SDKHandle();
	/**
	 * Set once by initCameraList; it sizes the array built by fillDayRecordInfo, so log items
	 * whose camera ID is at or above it are dropped there.
	 */
	private int m_iCameraCount = 0;

	// SDK工具集
	private NuUtil m_nuUtil = NuUtil.GetInstance();

	// 预览图像
	private Image m_imgPreview = null;
	// preview image display
	private NuImageBuffer m_imageBuf = null;
	/**
	 * Held while a frame is stored into m_imageBuf and while that buffer is converted to RGB.
	 */
	private Object m_imageBufLock = new Object();
	private IPreviewListener m_ipl;
	// 播放音频线
	private SourceDataLine m_audioSourceLine = null;
	/**
	 * Reused on every timer tick; GetPlayerState overwrites its state each time.
	 */
	private Np_PlayerState m_playerState;
	private Timer m_timer;

	// 服务器对应的数据库类型
	private int m_dbType;
	/**
	 * Stays null if GetServerInfo does not return Np_Result_OK.
	 */
	private ScheduleType[] m_aScheduleTypeList = null;
	private boolean m_bEventSupported = true;

	// 时间段内选中的摄像头list 和 开始结束时间
	private boolean m_bSelectionChanged = false;
	/**
	 * Set only by setPlaybackPeriod as copies; m_bSelectionChanged marks a new selection as
	 * pending until ResetCamSelectFlag clears it.
	 */
	public boolean[] m_abCamSelected;
	public Date m_dtSelectStart;
	public Date m_dtSelectEnd;

	public DateTimeSearchMgr(PlaybackClient playbackClient, SDKHandle playerHandle) {
		this.m_playbackClient = playbackClient;
		this.m_playerHandle = playerHandle;
		m_playerState = new Np_PlayerState();
		m_timer = new Timer();
		// run starts on the timer's own thread right away, before server info and the camera count
		// are read below.
		m_timer.scheduleAtFixedRate(this, 0, 33);

		m_abCamSelected = null;
		m_dtSelectStart = null;
		m_dtSelectEnd = null;

		this.retrieveServerInfo();

		initCameraList();
	}

	@Override
	public boolean cancel() {
		// Cancelling the Timer stops its thread, so neither this task nor the timer can be
		// scheduled again.
		m_timer.cancel();
		return super.cancel();
	}

	public void ResetCamSelectFlag() {
		m_bSelectionChanged = false;
	}

	public boolean IsCamSelected() {
		return m_bSelectionChanged;
	}

	private void retrieveServerInfo() {
		Np_ServerInfo serverInfo = new Np_ServerInfo();
		// On failure the database type keeps its default of 0, the schedule list stays null and
		// event support keeps its initial true.
		if ((Np_Result_OK == m_playbackClient.GetServerInfo(serverInfo))) {
			m_dbType = serverInfo.dbType;
			m_bEventSupported = true;
			int[] aiServerVersion = new int[4];
			String[] astrVersionNumbers = serverInfo.serverVersion.split("[,.]");
			for (int i = 0; i < 4 && i < astrVersionNumbers.length; i++) {
				aiServerVersion[i] = Integer.parseInt(astrVersionNumbers[i].trim());
			}

			Vector<ScheduleType> aList = new Vector<ScheduleType>();

			// 普通的Schedule类型
			aList.add(ScheduleType.OP_RECORD_ONLY);

			if (eDBType_NAS != m_dbType) {
				// Boost recording is offered from version 3.5 on: [3, 5, ...] qualifies, [3, 4,
				// ...] does not, and any major version above 3 does.
				if ((null != aiServerVersion) && ((aiServerVersion[0] > 3) || (3 == aiServerVersion[0] && aiServerVersion[1] >= 5))) {
					aList.add(ScheduleType.OP_RECORD_BOOST);
				}
				aList.add(ScheduleType.OP_RECORD_MOVING_ONLY);
			} else {
				aList.add(ScheduleType.OP_RECORD_ON_EVENT);
			}

			m_aScheduleTypeList = aList.toArray(new ScheduleType[0]);
		}
	}

	private void initCameraList() {
		CameraInfoClass info = new CameraInfoClass();
		m_playbackClient.m_clientSDK.GetCameraInfo(info);
		m_iCameraCount = (int) info.cameraCount;
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#IsEventSupported()
	 */
	@Override
	public boolean IsEventSupported() {
		return m_bEventSupported;
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getDBType()
	 */
	@Override
	public int getDBType() {
		return m_dbType;
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getSupportedScheduleTypeList()
	 */
	@Override
	public ScheduleType[] getSupportedScheduleTypeList() {
		return m_aScheduleTypeList;
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#RefreshData()
	 */
	@Override
	public void RefreshData() {
		m_playbackClient.RefreshRecordLogs();
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getDateList()
	 */
	@Override
	public Date[] getDateList() {
		List<Date> aDateList = new Vector<Date>();
		int iResult = m_playbackClient.GetRecordDateList(aDateList);
		if (Np_Result_OK == iResult) {
			// 按时间正序排列
			Date[] aResult = aDateList.toArray(new Date[aDateList.size()]);
			// Dates are returned in ascending order; a failed query returns an empty array rather
			// than null.
			Arrays.sort(aResult, new Comparator<Date>() {
				@Override
				public int compare(Date dt1, Date dt2) {
					return dt1.compareTo(dt2);
				}
			});

			return aResult;
		} else {
			return (new Date[0]);
		}
	}

	public static boolean theSameMonth(Date dt1, Date dt2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(dt1);
		cal2.setTime(dt2);

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
	}

	/**
	 * Compares year plus day-of-year in the default time zone, so 31 December and 1 January of the
	 * next year differ even though they are adjacent.
	 */
	public static boolean theSameDay(Date dt1, Date dt2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(dt1);
		cal2.setTime(dt2);

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#fillDayRecordInfo(java.util.Date, boolean)
	 */
	@Override
	public CameraRecordInfo[] fillDayRecordInfo(Date dtSpecificDate, boolean bQueryEvent) {
		// Every camera gets an entry with empty arrays, so cameras without logs still appear in
		// the result.
		CameraRecordInfo[] acri = new CameraRecordInfo[m_iCameraCount];
		for (int i = 0; i < acri.length; i++) {
			acri[i] = new CameraRecordInfo(i, new ScheduleInfo[0], new RecordInfo[0], new EventInfo[0]);
		}

		Vector<Np_ScheduleLogItem> anpsli = new Vector<Np_ScheduleLogItem>();
		Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
		Vector<Np_EventLogItem> anpeli = new Vector<Np_EventLogItem>();
		try {
			if (Np_Result_OK == m_playbackClient.GetScheduleLogs(dtSpecificDate, anpsli)) {
				for (int i = 0; i < anpsli.size(); i++) {
					// The numeric schedule type is used as an index into ScheduleType.values();
					// types past the last constant are skipped.
					if (anpsli.get(i).m_camID < acri.length && anpsli.get(i).m_scheduleType < ScheduleType.values().length) {
						ScheduleInfo si = new ScheduleInfo(ScheduleType.values()[anpsli.get(i).m_scheduleType], anpsli.get(i).m_startTime, anpsli.get(i).m_endTime);
						acri[anpsli.get(i).m_camID].AddSchedule(si);
					}
				}
				for (int j = 0; j < acri.length; j++) {
					acri[j].SortSchedule();
				}
			}

			// Record items are added in log order; unlike schedules and events they are not sorted
			// here.
			if (Np_Result_OK == m_playbackClient.GetRecordLogs(dtSpecificDate, anprli)) {
				for (int i = 0; i < anprli.size(); i++) {
					if (anprli.get(i).m_camID < acri.length) {
						RecordInfo ri = new RecordInfo(anprli.get(i).m_startTime, anprli.get(i).m_endTime);
						acri[anprli.get(i).m_camID].AddRecord(ri);
					}
				}
			}

			// Event logs are fetched only when the caller asks, so the event arrays stay empty
			// otherwise.
			if (bQueryEvent) {
				if (Np_Result_OK == m_playbackClient.GetEventLogs(dtSpecificDate, anpeli)) {
					for (int i = 0; i < anpeli.size(); i++) {
						if (anpeli.get(i).m_camID < acri.length && anpeli.get(i).m_eventType < EventType.values().length) {
							EventInfo ei = new EventInfo(EventType.values()[anpeli.get(i).m_eventType], anpeli.get(i).m_logTime);
							acri[anpeli.get(i).m_camID].AddEvent(ei);
						}
					}
					for (int j = 0; j < acri.length; j++) {
						acri[j].SortEvent();
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the filling, and the array built so far is still returned.
			e.printStackTrace();
		}

		return acri;
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#hasRecordInPeriod(boolean[], java.util.Date, java.util.Date)
	 */
	@Override
	public Date hasRecordInPeriod(boolean[] abCameraSelected, Date dtStart, Date dtEnd) {
		// Dates are scanned in ascending order up to dtEnd; days entirely before dtStart's day are
		// skipped, and each remaining day's record logs are searched for a selected camera whose
		// record overlaps [dtStart, dtEnd].
		Date[] dtPresents = getDateList();
		boolean bHasRecord = false;

		int d = 0;
		for (; d < dtPresents.length && dtPresents[d].before(dtEnd); d++) {
			if (dtPresents[d].before(dtStart) && !theSameDay(dtPresents[d], dtStart)) {
				continue;
			}

			// 查询该日录像，判断是否有落在 start 和 end 之内的记录
			Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
			if (Np_Result_OK == m_playbackClient.GetRecordLogs(dtPresents[d], anprli)) {
				for (int i = 0; i < anprli.size(); i++) {
					Np_RecordLogItem rli = anprli.get(i);
					// The selection array is indexed by camera ID, so it must be longer than the
					// largest ID the logs return.
					if (abCameraSelected[rli.m_camID]
							&& rli.m_startTime.getTime() <= dtEnd.getTime() && rli.m_endTime.getTime() >= dtStart.getTime()) {
						bHasRecord = true;
						break;
					}
				}
				if (bHasRecord) {
					break;
				}
			}
		}

		// Returns the date where the scan stopped: the day holding a match, or else the first
		// listed date not before dtEnd; if the list ran out, dtEnd plus 1 ms, a value just after
		// the period.
		return d < dtPresents.length ? dtPresents[d] : new Date(dtEnd.getTime() + 1);
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getCameraName(int)
	 */
	@Override
	public String getCameraName(int iCameraID) {
		return m_playbackClient.m_clientSDK.GetCameraName(iCameraID);
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#previewPeriod(int, java.util.Date, java.util.Date, java.awt.Image, IPreviewListener)
	 */
	@Override
	public void previewPeriod(int iChannelIdx, Date dtStart, Date dtEnd, Image img, IPreviewListener ipl) {
		m_ipl = ipl;
		m_imgPreview = img;
		m_imageBuf = new NuImageBuffer(null, img.getWidth(null), img.getHeight(null));
		try {
			// Any earlier session is paused and detached before a new one is attached, so only one
			// preview session is bound to the player.
			if (m_sessionHandle.handleValue != 0) {
				m_playbackClient.Pause(m_playerHandle);
				m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
				m_sessionHandle.handleValue = 0;
			}

			// This object is passed twice, receiving both decoded video frames and audio samples
			// for the attached channel.
			m_playbackClient.AttachSession(m_playerHandle, iChannelIdx, m_sessionHandle, this, this);
			m_playbackClient.OpenRecord(m_playerHandle, dtStart, dtEnd);
			m_playbackClient.Play(m_playerHandle);
		} catch (Exception err) {
		}
	}

	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#stopPreview()
	 */
	@Override
	public void stopPreview() {

		if (m_sessionHandle.handleValue != 0) {
			m_playbackClient.Pause(m_playerHandle);
			m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
			m_sessionHandle.handleValue = 0;
		}
		if (null != m_audioSourceLine) {
			// Dropping the reference makes the next onSoundArrival open a fresh line.
			m_audioSourceLine.close();
			m_audioSourceLine = null;
		}
	}

	@Override
	public void setPlaybackPeriod(boolean[] abCameraSelected, Date dtStart, Date dtEnd) {
		m_bSelectionChanged = true;
		// Copies keep later changes to the caller's array or dates from altering the stored
		// selection.
		m_abCamSelected = abCameraSelected.clone();
		m_dtSelectStart = (Date) dtStart.clone();
		m_dtSelectEnd = (Date) dtEnd.clone();
	}

	@Override
	public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex) {
		// 音轨处理
		// 创建播放线
		try {
			// The line is reopened whenever the sample rate, sample size or channel count changes,
			// e.g. going from 8000 Hz mono to 16000 Hz mono closes and reopens it.
			if (null == m_audioSourceLine || (null != m_audioSourceLine && ((m_audioSourceLine.getFormat().getSampleRate() != samplesPerSec) || (m_audioSourceLine.getFormat().getSampleSizeInBits() != bitsPerSample) || (m_audioSourceLine
					.getFormat().getChannels() != channels)))) {
				if (null != m_audioSourceLine) {
					m_audioSourceLine.close();
				}
				// Samples are treated as signed little-endian PCM.
				AudioFormat audioFormat = new AudioFormat(samplesPerSec, bitsPerSample, channels, true, false);
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
				m_audioSourceLine = (SourceDataLine) AudioSystem.getLine(info);
				m_audioSourceLine.open(audioFormat);
				m_audioSourceLine.start();
			}

			m_audioSourceLine.write(buffer, 0, length);
		} catch (Exception err) {
			// On failure the message is printed and the current chunk is not played.
			System.out.println(err.getMessage());
		}
	}

	@Override
	public void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex) {
		// 视频处理
		synchronized (m_imageBufLock) {
			m_imageBuf.SetValue(buffer, width, height);
		}
		// One int per pixel, so a 640x480 frame needs 307,200 entries.
		int[] intBuffer = new int[width * height];
		if (!m_imageBuf.IsBufferNull()) {
			synchronized (m_imageBufLock) {
				m_nuUtil.YV12ToRGB(m_imageBuf.GetBuffer(), width, height, intBuffer, false);
			}
		} else {
			// 清空缓冲区
			Arrays.fill(intBuffer, 0x80000000);
		}
		BufferedImage imgTemp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		imgTemp.setRGB(0, 0, width, height, intBuffer, 0, width);
		Graphics g = m_imgPreview.getGraphics();
		// The frame is scaled to the preview image's size, whatever the decoded resolution.
		g.drawImage(imgTemp, 0, 0, m_imgPreview.getWidth(null), m_imgPreview.getHeight(null), null);
		g.dispose();
		// Uses the listener stored by previewPeriod, so frames are expected only after a preview
		// has started.
		m_ipl.updateImage();
		m_ipl.updateTime(m_playbackClient.GetCurrentTime(m_playerHandle));
	}

	@Override
	public void run() {
		// 2: 正在打开; 0: 就绪
		if (Np_PlayerState.kStateRunning == m_playerState.state) {
			// While running, the state is refreshed and the listener gets the current time once
			// the player reports stopped; in any other state the state is only refreshed.
			m_playbackClient.GetPlayerState(m_playerHandle, m_playerState);
			if (Np_PlayerState.kStateStopped == m_playerState.state) {
				m_ipl.updateTime(m_playbackClient.GetCurrentTime(m_playerHandle));
			}
		} else {
			m_playbackClient.GetPlayerState(m_playerHandle, m_playerState);
		}
	}

	/**
	 * Walks the same days as hasRecordInPeriod but for one channel, returning dtStart when nothing
	 * matches.
	 */
	public Date getFirstPlayableDate(int channel, Date dtStart, Date dtEnd) {
		Date dtResult = dtStart;
		Date[] dtPresents = getDateList();
		boolean bHasRecord = false;

		int d = 0;
		for (; d < dtPresents.length && dtPresents[d].before(dtEnd); d++) {
			if (dtPresents[d].before(dtStart) && !theSameDay(dtPresents[d], dtStart)) {
				continue;
			}

			// 查询该日录像，判断是否有落在 start 和 end 之内的记录
			Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
			if (Np_Result_OK == m_playbackClient.GetRecordLogs(dtPresents[d], anprli)) {
				for (int i = 0; i < anprli.size(); i++) {
					Np_RecordLogItem rli = anprli.get(i);
					if (channel == rli.m_camID) {
						// A record starting inside the period returns its start time; a record
						// that began earlier but ends inside the period ends the search and leaves
						// the result at dtStart.
						if (rli.m_startTime.getTime() >= dtStart.getTime() && rli.m_startTime.getTime() <= dtEnd.getTime()) {
							bHasRecord = true;
							dtResult = rli.m_startTime;
							break;
						} else if (rli.m_endTime.getTime() >= dtStart.getTime() && rli.m_endTime.getTime() <= dtEnd.getTime()) {
							bHasRecord = true;
							break;
						}
					}
				}
				if (bHasRecord) {
					break;
				}
			}
		}

		return dtResult;
	}
}
