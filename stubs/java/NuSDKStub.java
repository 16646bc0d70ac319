/*
 * Stand-in for the vendor's native SDK (NpClient and its libraries) and for the NVR server and its
 * cameras, which can't be had: an in-process NVR. libNuSDKJni (stubs/native/NuSDKJni.c) forwards every
 * native method of NuSDKJni to the same-named static method here, the NuSDKJni object first; the results
 * go into NuSDKJni's fields and callbacks, as the vendor's library hands them.
 * What the server holds (users, cameras, recordings, schedules, events, an outage) comes from the
 * settings file named by the system property nvr.settings (stubs/nvr.properties, described in the README).
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class NuSDKStub {
	static final int OK = 0, NO_PRIVILEGE = 1, NO_USER = 3, FAILED = 4, UNREACHABLE = 7, WRONG_PASSWORD = 8;
	static final int FRAME_MS = 100;			// 10 frames a second
	static final int SAMPLE_RATE = 8000;		// 16-bit mono PCM
	static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	static Properties s = new Properties();
	static long nextId = 1;						// handles, players and sessions share one count
	static Set<Long> handles = new HashSet<Long>();
	static Map<Long, Map<Long, LiveSession>> livePlayers = new HashMap<Long, Map<Long, LiveSession>>();
	static Map<Long, PbPlayer> pbPlayers = new HashMap<Long, PbPlayer>();
	static Map<Long, Ptz> ptz = new HashMap<Long, Ptz>();
	static Set<Long> subscriptions = new HashSet<Long>();
	static boolean outageScheduled = false;
	static long outageUntil = 0;

	// ---------------------------------------------------------------- settings

	static synchronized void load() {
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(System.getProperty("nvr.settings", "")), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (Exception e) {
			System.err.println("NVR stand-in: no settings (-Dnvr.settings): " + e.getMessage());
		}
		s = p;
	}

	static String setting(String key, String def) {
		return s.getProperty(key, def).trim();
	}

	static int number(String key, int def) {
		return Integer.parseInt(setting(key, "" + def));
	}

	/** Every camera's picture size. */
	static int videoWidth() {
		return number("video.width", 320);
	}

	static int videoHeight() {
		return number("video.height", 240);
	}

	static long[] cameraIds() {
		String ids = setting("cameras", "");
		if (ids.isEmpty())
			return new long[0];
		return Arrays.stream(ids.split(",")).mapToLong(id -> Long.parseLong(id.trim())).toArray();
	}

	static int position(long camID) {
		long[] ids = cameraIds();
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == camID)
				return i;
		return -1;
	}

	static String camera(long camID, String key) {
		return setting("camera." + camID + "." + key, "");
	}

	/** A camera's records, schedules or events: {type, start, end} each ("[type] yyyy-MM-dd HH:mm[/yyyy-MM-dd HH:mm]"). */
	static List<long[]> items(int position, String kind) {
		List<long[]> list = new ArrayList<long[]>();
		if (position < 0 || position >= cameraIds().length)
			return list;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String item : camera(cameraIds()[position], kind).split(",")) {
			item = item.trim();
			if (item.isEmpty())
				continue;
			long type = 0;
			if (!kind.equals("records")) {
				type = Long.parseLong(item.substring(0, item.indexOf(' ')));
				item = item.substring(item.indexOf(' ') + 1);
			}
			String[] times = item.split("/");
			try {
				long start = format.parse(times[0].trim()).getTime();
				list.add(new long[] { type, start, times.length > 1 ? format.parse(times[1].trim()).getTime() : start });
			} catch (Exception e) {
				System.err.println("NVR stand-in: bad " + kind + " entry '" + item + "'");
			}
		}
		return list;
	}

	static boolean recorded(int position, long time) {
		for (long[] record : items(position, "records"))
			if (record[1] <= time && time < record[2])
				return true;
		return false;
	}

	// ---------------------------------------------------------------- times

	static long millis(Np_DateTime t) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(t.m_year, t.m_month, t.m_day, t.m_hour, t.m_minute, t.m_second);
		calendar.set(Calendar.MILLISECOND, t.m_milliSecond);
		return calendar.getTimeInMillis();
	}

	static long dayStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	static void setTime1(NuSDKJni sdk, long time) {
		Np_DateTime t = new Np_DateTime(new Date(time));
		sdk._year1 = t.m_year; sdk._month1 = t.m_month; sdk._day1 = t.m_day;
		sdk._hour1 = t.m_hour; sdk._minute1 = t.m_minute; sdk._second1 = t.m_second; sdk._milliSecond1 = t.m_milliSecond;
	}

	static void setTime2(NuSDKJni sdk, long time) {
		Np_DateTime t = new Np_DateTime(new Date(time));
		sdk._year2 = t.m_year; sdk._month2 = t.m_month; sdk._day2 = t.m_day;
		sdk._hour2 = t.m_hour; sdk._minute2 = t.m_minute; sdk._second2 = t.m_second; sdk._milliSecond2 = t.m_milliSecond;
	}

	static synchronized long newId() {
		return nextId++;
	}

	// ---------------------------------------------------------------- pictures and sound

	/** A camera's YV12 picture: the scene seen from its PTZ position (live), or the given text (playback). */
	static byte[] picture(long camID, String text) {
		int w = videoWidth(), h = videoHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, w, h);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 10));
		if (text == null) {
			Ptz p = ptz(camID);
			double[] at = p.position();
			g.translate(w / 2, h / 2);
			g.scale(at[2], at[2]);
			g.translate(-at[0], -at[1]);
			g.setColor(Color.GRAY);
			for (int i = -1000; i <= 1000; i += 40) {
				g.drawLine(i, -1000, i, 1000);
				g.drawLine(-1000, i, 1000, i);
			}
			g.setColor(Color.WHITE);
			g.fillOval(-30, -30, 60, 60);
			g.drawString(camera(camID, "name"), -w / 2 + 10, h / 2 - 10);
		} else {
			g.setColor(Color.WHITE);
			String[] lines = text.split("\n");
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], 10, h / 3 + i * h / 6);
		}
		g.dispose();
		byte[] yv12 = new byte[w * h * 3 / 2];
		System.arraycopy(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, yv12, 0, w * h);
		int position = position(camID);
		Arrays.fill(yv12, w * h, w * h + w * h / 4, (byte) (128 + 48 * Math.sin(position * 1.6)));		// V
		Arrays.fill(yv12, w * h + w * h / 4, yv12.length, (byte) (128 + 48 * Math.cos(position * 1.6)));	// U
		return yv12;
	}

	/** One frame interval of a camera's tone, from the given sample on. */
	static byte[] tone(long camID, long sample) {
		int samples = SAMPLE_RATE * FRAME_MS / 1000;
		double frequency = 330 + 110 * position(camID);
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * frequency * (sample + i) / SAMPLE_RATE));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	static synchronized Ptz ptz(long camID) {
		if (!ptz.containsKey(camID))
			ptz.put(camID, new Ptz());
		return ptz.get(camID);
	}

	/** Pan and tilt in scene pixels, zoom 1 to 8; moves while a command is held. */
	static class Ptz {
		double pan = 0, tilt = 0, zoom = 1;
		int panDir = 0, tiltDir = 0, zoomDir = 0;
		long last = System.currentTimeMillis();

		synchronized double[] position() {
			long now = System.currentTimeMillis();
			double seconds = (now - last) / 1000.0;
			last = now;
			pan += panDir * 100 * seconds / zoom;
			tilt += tiltDir * 100 * seconds / zoom;
			zoom = Math.max(1, Math.min(8, zoom * Math.pow(2, zoomDir * seconds)));
			return new double[] { pan, tilt, zoom };
		}
	}

	// ---------------------------------------------------------------- live sessions

	static class LiveSession extends Thread {
		final NuSDKJni sdk;
		final long camID;
		volatile boolean running = true;
		volatile boolean audio = false;
		final ArrayDeque<long[]> sent = new ArrayDeque<long[]>();	// {time, bytes}

		LiveSession(NuSDKJni sdk, long camID) {
			this.sdk = sdk;
			this.camID = camID;
			setDaemon(true);
		}

		void count(int bytes) {
			synchronized (sent) {
				long now = System.currentTimeMillis();
				sent.add(new long[] { now, bytes });
				while (sent.peek()[0] < now - 1000)
					sent.poll();
			}
		}

		double kbps() {
			synchronized (sent) {
				long since = System.currentTimeMillis() - 1000, bytes = 0;
				for (long[] e : sent)
					if (e[0] >= since)
						bytes += e[1];
				return bytes * 8 / 1000.0;
			}
		}

		public void run() {
			sdk.ErrorCallback_JNI(1001, camID);
			sendRecordStatus(sdk, camID);
			for (long sample = 0; running; sample += SAMPLE_RATE * FRAME_MS / 1000) {
				byte[] frame = picture(camID, null);
				synchronized (this) {
					if (!running)
						break;
					sdk.VideoCallback_JNI(frame, frame.length, videoWidth(), videoHeight(), camID);
					count(frame.length);
					if (audio) {
						byte[] pcm = tone(camID, sample);
						sdk.AudioCallback_JNI(pcm, pcm.length, 16, SAMPLE_RATE, 1, camID);
						count(pcm.length);
					}
				}
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** An event to the subscribers: 3196 record status, 3112 server connection lost. */
	static synchronized void sendEvent(NuSDKJni sdk, int camID, int type, String description) {
		if (subscriptions.isEmpty())
			return;
		setTime1(sdk, System.currentTimeMillis());
		sdk._camID = camID;
		sdk._eventType = type;
		sdk._eventDescription = description;
		sdk.EventCallback_JNI();
	}

	static void sendRecordStatus(NuSDKJni sdk, long camID) {
		sendEvent(sdk, (int) camID, 3196, "Record status: " + camera(camID, "recording"));
	}

	static void outage(NuSDKJni sdk) {
		List<LiveSession> lost = new ArrayList<LiveSession>();
		synchronized (NuSDKStub.class) {
			outageUntil = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(setting("outage.length", "0")));
			for (Map<Long, LiveSession> sessions : livePlayers.values()) {
				lost.addAll(sessions.values());
				sessions.clear();
			}
		}
		System.out.println("NVR stand-in: server outage for " + setting("outage.length", "0") + " s");
		for (LiveSession session : lost) {
			session.running = false;
			sdk.ErrorCallback_JNI(1005, session.camID);
		}
		sendEvent(sdk, 0, 3112, "Server connection lost");
	}

	// ---------------------------------------------------------------- playback

	static class PbPlayer extends Thread {
		final NuSDKJni sdk;
		final Map<Long, long[]> sessions = new HashMap<Long, long[]>();	// session -> {channel, callbackID}
		long start = 0, end = 0, time = 0;
		float speed = 1.0f;
		int state = Np_PlayerState.kStateStopped;
		volatile boolean alive = true;

		PbPlayer(NuSDKJni sdk) {
			this.sdk = sdk;
			setDaemon(true);
		}

		/** Frames (and sound) of the sessions' channels, where the time lies in a recording. */
		void send(List<long[]> targets, long at, boolean audio) {
			String clock = new SimpleDateFormat("MM/dd HH:mm:ss.S").format(new Date(at));
			for (long[] target : targets) {
				int channel = (int) target[0];
				if (channel >= cameraIds().length || !recorded(channel, at))
					continue;
				long camID = cameraIds()[channel];
				byte[] frame = picture(camID, camera(camID, "name") + "\n" + clock);
				sdk.VideoCallback_JNI(frame, frame.length, videoWidth(), videoHeight(), target[1]);
				if (audio) {
					byte[] pcm = tone(camID, at * SAMPLE_RATE / 1000);
					sdk.AudioCallback_JNI(pcm, pcm.length, 16, SAMPLE_RATE, 1, target[1]);
				}
			}
		}

		public void run() {
			while (alive) {
				List<long[]> targets = new ArrayList<long[]>();
				long at;
				synchronized (NuSDKStub.class) {
					if (state == Np_PlayerState.kStateRunning) {
						time += (long) (FRAME_MS * speed);
						if (time >= end) {
							time = end;
							state = Np_PlayerState.kStateStopped;
						} else {
							targets.addAll(sessions.values());
						}
					}
					at = time;
				}
				send(targets, at, true);
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** Recording starts of the attached channels inside the opened period, in order. */
		TreeSet<Long> starts() {
			TreeSet<Long> starts = new TreeSet<Long>();
			for (long[] target : sessions.values())
				for (long[] record : items((int) target[0], "records"))
					if (record[1] >= start && record[1] < end)
						starts.add(record[1]);
			return starts;
		}

		int step(long to) {
			state = Np_PlayerState.kStatePaused;
			time = Math.max(start, Math.min(end, to));
			send(new ArrayList<long[]>(sessions.values()), time, false);
			return OK;
		}
	}

	// ---------------------------------------------------------------- the natives

	public static synchronized int initialSDK(NuSDKJni sdk) {
		load();
		return OK;
	}

	public static synchronized int Create_Handle(NuSDKJni sdk, int serverType, String userName, String passwd, String ipAddress, long port) {
		if (System.currentTimeMillis() < outageUntil || !setting("server.host", "").equals(ipAddress) || port != number("server.port", 0))
			return UNREACHABLE;
		String password = s.getProperty("user." + userName + ".password");
		if (password == null)
			return NO_USER;
		if (!password.equals(passwd))
			return WRONG_PASSWORD;
		if (!Arrays.asList(setting("user." + userName + ".types", "").split(",")).contains("" + serverType))
			return NO_PRIVILEGE;
		sdk._handle = newId();
		handles.add(sdk._handle);
		return OK;
	}

	public static synchronized int Destroy_Handle(NuSDKJni sdk, long handle) {
		if (!handles.remove(handle))
			return FAILED;
		sdk._handle = 0;
		return OK;
	}

	public static synchronized int GetCameraInfo(NuSDKJni sdk) {
		long[] ids = cameraIds();
		sdk._cameraCount = ids.length;
		sdk._cameraInfo = String.join(";", Arrays.stream(ids).mapToObj(Long::toString).toArray(String[]::new));
		return OK;
	}

	public static synchronized String GetCameraName(NuSDKJni sdk, long camID) {
		return camera(camID, "name");
	}

	public static synchronized String GetCameraName(NuSDKJni sdk, int position) {
		long[] ids = cameraIds();
		return position >= 0 && position < ids.length ? camera(ids[position], "name") : "";
	}

	public static synchronized int GetPTZCapability(NuSDKJni sdk, long handle, long camID) {
		if (!handles.contains(handle) || position(camID) < 0)
			return FAILED;
		List<String> abilities = Arrays.asList(camera(camID, "ptz").split(","));
		sdk._bPan = abilities.contains("pan");
		sdk._bTilt = abilities.contains("tilt");
		sdk._bZoom = abilities.contains("zoom");
		sdk._bFocus = abilities.contains("focus");
		sdk._bPreset = abilities.contains("preset");
		return OK;
	}

	public static synchronized int GetServerInfo(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		sdk._serverVersion = setting("server.version", "");
		sdk._dbType = number("server.dbType", 0);
		return OK;
	}

	public static synchronized int LiveView_CreatePlayer(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		sdk._lvplayer = newId();
		livePlayers.put(sdk._lvplayer, new HashMap<Long, LiveSession>());
		return OK;
	}

	public static synchronized int LiveView_DestroyPlayer(NuSDKJni sdk, long lvplayer) {
		Map<Long, LiveSession> sessions = livePlayers.remove(lvplayer);
		if (sessions == null)
			return FAILED;
		for (LiveSession session : sessions.values())
			session.running = false;
		sdk._lvplayer = 0;
		return OK;
	}

	public static synchronized int LiveView_AttachSession(NuSDKJni sdk, long lvplayer, long camID) {
		Map<Long, LiveSession> sessions = livePlayers.get(lvplayer);
		if (sessions == null || position(camID) < 0)
			return FAILED;
		LiveSession session = new LiveSession(sdk, camID);
		sdk._stSession = newId();
		sessions.put(sdk._stSession, session);
		session.start();
		return OK;
	}

	/** No frame of the session follows: its thread sends under the session's lock, taken here without the class's. */
	public static int LiveView_DetachSession(NuSDKJni sdk, long lvplayer, long stSession) {
		LiveSession session;
		synchronized (NuSDKStub.class) {
			Map<Long, LiveSession> sessions = livePlayers.get(lvplayer);
			session = sessions == null ? null : sessions.remove(stSession);
		}
		if (session == null)
			return FAILED;
		synchronized (session) {
			session.running = false;
		}
		return OK;
	}

	public static synchronized int LiveView_SetAudioOn(NuSDKJni sdk, long lvplayer, long session) {
		Map<Long, LiveSession> sessions = livePlayers.get(lvplayer);
		if (sessions == null || !sessions.containsKey(session))
			return FAILED;
		for (Map.Entry<Long, LiveSession> e : sessions.entrySet())
			e.getValue().audio = e.getKey() == session;
		return OK;
	}

	public static synchronized int LiveView_SetAudioOff(NuSDKJni sdk, long lvplayer) {
		Map<Long, LiveSession> sessions = livePlayers.get(lvplayer);
		if (sessions == null)
			return FAILED;
		for (LiveSession session : sessions.values())
			session.audio = false;
		return OK;
	}

	public static synchronized int GetSessionBitrate(NuSDKJni sdk, long lvplayer, long session) {
		Map<Long, LiveSession> sessions = livePlayers.get(lvplayer);
		if (sessions == null || !sessions.containsKey(session))
			return FAILED;
		sdk._sessionBitrate = sessions.get(session).kbps();
		return OK;
	}

	static int ptzCommand(String command, long handle, long camID, int pan, int tilt, int zoom, int focus) {
		List<String> abilities = Arrays.asList(camera(camID, "ptz").split(","));
		if (!handles.contains(handle) || (pan != 0 && !abilities.contains("pan")) || (tilt != 0 && !abilities.contains("tilt"))
				|| (zoom != 0 && !abilities.contains("zoom")) || (focus != 0 && !abilities.contains("focus")))
			return FAILED;
		System.out.println("NVR stand-in: " + command + " camera " + camID + " pan " + pan + " tilt " + tilt + " zoom " + zoom + " focus " + focus);
		return OK;
	}

	public static synchronized int Control_PTZ(NuSDKJni sdk, long handle, long camID, int pan, int tilt, int zoom, int focus) {
		if (ptzCommand("PTZ", handle, camID, pan, tilt, zoom, focus) != OK)
			return FAILED;
		Ptz p = ptz(camID);
		p.position();
		p.panDir = pan == NuSDKJni.kPanLeft ? -1 : pan == NuSDKJni.kPanRight ? 1 : p.panDir;
		p.tiltDir = tilt == NuSDKJni.kTiltUp ? -1 : tilt == NuSDKJni.kTiltDown ? 1 : p.tiltDir;
		p.zoomDir = zoom == NuSDKJni.kZoomIn ? 1 : zoom == NuSDKJni.kZoomOut ? -1 : p.zoomDir;
		return OK;
	}

	public static synchronized int Control_PTZ_Stop(NuSDKJni sdk, long handle, long camID, int pan, int tilt, int zoom, int focus) {
		if (ptzCommand("PTZ stop", handle, camID, pan, tilt, zoom, focus) != OK)
			return FAILED;
		Ptz p = ptz(camID);
		p.position();
		p.panDir = pan != 0 ? 0 : p.panDir;
		p.tiltDir = tilt != 0 ? 0 : p.tiltDir;
		p.zoomDir = zoom != 0 ? 0 : p.zoomDir;
		return OK;
	}

	public static synchronized int Control_PTZ_Home(NuSDKJni sdk, long handle, long camID) {
		if (camera(camID, "ptz").isEmpty() || ptzCommand("PTZ home", handle, camID, 0, 0, 0, 0) != OK)
			return FAILED;
		ptz.put(camID, new Ptz());
		return OK;
	}

	public static synchronized int Event_Subscribe(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		sdk._stSession = newId();
		subscriptions.add(sdk._stSession);
		for (Map<Long, LiveSession> sessions : livePlayers.values())	// the record status of the cameras on view
			for (LiveSession session : sessions.values())
				sendRecordStatus(sdk, session.camID);
		if (!outageScheduled && !setting("outage.delay", "").isEmpty()) {
			outageScheduled = true;
			new Timer(true).schedule(new TimerTask() {
				public void run() { outage(sdk); }
			}, (long) (1000 * Double.parseDouble(setting("outage.delay", "0"))));
		}
		return OK;
	}

	public static synchronized int Event_Unsubscribe(NuSDKJni sdk, long session) {
		return subscriptions.remove(session) ? OK : FAILED;
	}

	public static synchronized int RefreshRecordLogs(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		load();
		return OK;
	}

	public static synchronized int GetRecordDateList(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		TreeSet<Long> days = new TreeSet<Long>();
		for (int i = 0; i < cameraIds().length; i++)
			for (long[] record : items(i, "records"))
				days.add(dayStart(record[1]));
		for (long day : days) {
			setTime1(sdk, day);
			sdk.InsertRecordDateCallback();
		}
		return OK;
	}

	/** The records or schedules of all cameras that overlap the given day. */
	static int dayLogs(NuSDKJni sdk, long handle, Np_DateTime dateTime, String kind) {
		if (!handles.contains(handle))
			return FAILED;
		long day = dayStart(millis(dateTime));
		for (int i = 0; i < cameraIds().length; i++) {
			for (long[] item : items(i, kind)) {
				if (item[2] < day || item[1] >= day + ONE_DAY)
					continue;
				sdk._camID = i;
				sdk._scheduleType = (int) item[0];
				setTime1(sdk, item[1]);
				setTime2(sdk, item[2]);
				if (kind.equals("records"))
					sdk.InsertRecLogCallback();
				else
					sdk.InsertSchLogCallback();
			}
		}
		return OK;
	}

	public static synchronized int GetScheduleLogs(NuSDKJni sdk, long handle, Np_DateTime dateTime) {
		return dayLogs(sdk, handle, dateTime, "schedules");
	}

	public static synchronized int GetRecordLogs(NuSDKJni sdk, long handle, Np_DateTime dateTime) {
		return dayLogs(sdk, handle, dateTime, "records");
	}

	public static synchronized int GetEventLogs(NuSDKJni sdk, long handle, Np_DateTime startTime, Np_DateTime endTime) {
		if (!handles.contains(handle))
			return FAILED;
		long start = millis(startTime), end = millis(endTime);
		for (int i = 0; i < cameraIds().length; i++) {
			for (long[] event : items(i, "events")) {
				if (event[1] < start || event[1] >= end)
					continue;
				sdk._camID = i;
				sdk._eventType = (int) event[0];
				setTime1(sdk, event[1]);
				sdk.InsertEvtLogCallback();
			}
		}
		return OK;
	}

	public static synchronized int PlayBack_CreatePlayer(NuSDKJni sdk, long handle) {
		if (!handles.contains(handle))
			return FAILED;
		PbPlayer player = new PbPlayer(sdk);
		sdk._player = newId();
		pbPlayers.put(sdk._player, player);
		player.start();
		return OK;
	}

	public static synchronized int PlayBack_DestroyPlayer(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.remove(player);
		if (p == null)
			return FAILED;
		p.alive = false;
		return OK;
	}

	public static synchronized int PlayBack_AttachSession(NuSDKJni sdk, long player, int channelIndex, long callbackID) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null || channelIndex < 0 || channelIndex >= cameraIds().length)
			return FAILED;
		sdk._stSession = newId();
		p.sessions.put(sdk._stSession, new long[] { channelIndex, callbackID });
		return OK;
	}

	public static synchronized int PlayBack_DetachSession(NuSDKJni sdk, long player, long session) {
		PbPlayer p = pbPlayers.get(player);
		return p != null && p.sessions.remove(session) != null ? OK : FAILED;
	}

	public static synchronized int PlayBack_OpenRecord(NuSDKJni sdk, long player, Np_DateTime startTime, Np_DateTime endTime) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null || millis(endTime) < millis(startTime))
			return FAILED;
		p.start = p.time = millis(startTime);
		p.end = millis(endTime);
		p.state = Np_PlayerState.kStatePaused;
		return OK;
	}

	public static synchronized int PlayBack_Seek(NuSDKJni sdk, long player, Np_DateTime time) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null)
			return FAILED;
		p.time = Math.max(p.start, Math.min(p.end, millis(time)));
		return OK;
	}

	public static synchronized int PlayBack_Play(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null || p.time >= p.end)
			return FAILED;
		p.state = Np_PlayerState.kStateRunning;
		return OK;
	}

	public static synchronized int PlayBack_Pause(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null)
			return FAILED;
		if (p.state == Np_PlayerState.kStateRunning)
			p.state = Np_PlayerState.kStatePaused;
		return OK;
	}

	public static synchronized int PlayBack_StepForward(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		return p == null ? FAILED : p.step(p.time + FRAME_MS);
	}

	public static synchronized int PlayBack_StepBackward(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		return p == null ? FAILED : p.step(p.time - FRAME_MS);
	}

	public static synchronized int PlayBack_Next(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		Long next = p == null ? null : p.starts().higher(p.time);
		if (next == null)
			return FAILED;
		p.time = next;
		return OK;
	}

	/** To the start of the recording playing (if more than a second in), else of the one before. */
	public static synchronized int PlayBack_Previous(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		Long previous = p == null ? null : p.starts().lower(p.time - 1000);
		if (previous == null)
			return FAILED;
		p.time = previous;
		return OK;
	}

	public static synchronized int PlayBack_SetSpeed(NuSDKJni sdk, long player, float speed) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null || speed <= 0)
			return FAILED;
		p.speed = speed;
		return OK;
	}

	public static synchronized int PlayBack_GetSpeed(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null)
			return FAILED;
		sdk._speed = p.speed;
		return OK;
	}

	public static synchronized int PlayBack_GetTime(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null)
			return FAILED;
		Np_DateTime t = new Np_DateTime(new Date(p.time));
		sdk._yearCurrent = t.m_year; sdk._monthCurrent = t.m_month; sdk._dayCurrent = t.m_day;
		sdk._hourCurrent = t.m_hour; sdk._minuteCurrent = t.m_minute; sdk._secondCurrent = t.m_second; sdk._milliSecondCurrent = t.m_milliSecond;
		return OK;
	}

	public static synchronized int PlayBack_GetPlayerState(NuSDKJni sdk, long player) {
		PbPlayer p = pbPlayers.get(player);
		if (p == null)
			return FAILED;
		sdk._playerState = p.state;
		return OK;
	}

	static String imageFormat(String filename) {
		String name = filename.toLowerCase();
		return name.endsWith(".bmp") ? "bmp" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "jpg" : null;
	}

	/** Writes the BGR picture as JPEG or BMP, by the file's ending. */
	public static synchronized int Utility_SaveSnapShotImage(NuSDKJni sdk, String filename, byte[] buffer, int len, int width, int height) {
		String format = imageFormat(filename);
		if (format == null || buffer == null || len < width * height * 3 || width <= 0 || height <= 0)
			return FAILED;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		System.arraycopy(buffer, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, width * height * 3);
		try {
			return ImageIO.write(image, format, new File(filename)) ? OK : FAILED;
		} catch (Exception e) {
			return FAILED;
		}
	}

	/** Draws the time and the camera's name into the picture file. */
	public static synchronized int Utility_AddImageWaterMark(NuSDKJni sdk, String filename, Np_DateTime time, String cameraName) {
		String format = imageFormat(filename);
		try {
			BufferedImage image = ImageIO.read(new File(filename));
			if (format == null || image == null)
				return FAILED;
			Graphics2D g = image.createGraphics();
			String text = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis(time))) + " " + cameraName;
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, image.getHeight() / 20)));
			g.setColor(Color.BLACK);
			g.drawString(text, 11, image.getHeight() - 9);
			g.setColor(Color.YELLOW);
			g.drawString(text, 10, image.getHeight() - 10);
			g.dispose();
			return ImageIO.write(image, format, new File(filename)) ? OK : FAILED;
		} catch (Exception e) {
			return FAILED;
		}
	}
}
