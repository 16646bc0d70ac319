/*
 * Java side of a camera/video-server SDK bridge: a lazily created singleton loads a fixed set of
 * native libraries, then forwards calls for server handles, live view, PTZ movement, server and
 * log queries, playback and snapshots to native methods. Each native method returns an int status,
 * zero meaning success in the checks here, and passes richer results back by writing instance
 * fields, which the Java wrappers clear before the call and copy out after it. Log queries take a
 * caller's list, keep a reference in a field and clear it, and each matching Insert callback then
 * appends one item built from the shared date fields. Video, audio, error and event callbacks fan
 * out to every registered SDKCallback.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NuSDKJni {
	/**
	 * Set only by GetInstance, under its lock.
	 */
	private static NuSDKJni m_Instance = null;
	/**
	 * Each PTZ axis uses 0 for no motion and 1 or 2 for the two directions; the PTZ helpers below
	 * pass exactly one nonzero axis, or two for the diagonal moves.
	 */
	public static final int kNoPan = 0;
	public static final int kPanLeft = 1;
	public static final int kPanRight = 2;

	public static final int kNoTilt = 0;
	public static final int kTiltUp = 1;
	public static final int kTiltDown = 2;

	public static final int kNoZoom = 0;
	public static final int kZoomIn = 1;
	public static final int kZoomOut = 2;

	public static final int kNoFocus = 0;
	public static final int kFocusNear = 1;
	public static final int kFocusFar = 2;
	
	static { 
        //加载本地库 
        try 
        { 
            // Linux and other systems match neither branch and load only the common libraries
            // listed after it.
            String currentOS = System.getProperty("os.name").toLowerCase();
            if(currentOS.startsWith("windows"))
            {
                // System.loadLibrary maps these bare names to platform files, so "avutil-50" here
                // becomes avutil-50.dll on Windows and "avutil" below becomes libavutil.dylib on
                // macOS.
                loadLibraryInternal("avutil-50"); 
                loadLibraryInternal("avcore-0"); 
                loadLibraryInternal("avcodec-52"); 
                loadLibraryInternal("avformat-52"); 
                loadLibraryInternal("swscale-0"); 
                loadLibraryInternal("avfilter-1"); 
                loadLibraryInternal("avdevice-52"); 
               
                loadLibraryInternal("libapr-1"); 
                loadLibraryInternal("libaprutil-1"); 
          
                loadLibraryInternal("NuRawPlayer"); 
                loadLibraryInternal("RecordLibrary");
            }
            else if(currentOS.startsWith("mac"))
            {
                loadLibraryInternal("avutil"); 
                loadLibraryInternal("avcore"); 
                loadLibraryInternal("avcodec"); 
                loadLibraryInternal("avformat"); 
                loadLibraryInternal("swscale"); 
                loadLibraryInternal("avfilter"); 
                loadLibraryInternal("avdevice"); 

                loadLibraryInternal("apr-1.0"); 
                loadLibraryInternal("aprutil-1.0"); 
                loadLibraryInternal("faad.2");
                loadLibraryInternal("mp4creator.1");
            }
            
            // Loaded on every platform after the platform-specific ones; NuSDKJni comes last, so
            // the libraries loaded before it are already present when the JNI bridge itself is
            // loaded.
            loadLibraryInternal("sysutils");
    		loadLibraryInternal("nucodec");
            loadLibraryInternal("nuclientengine"); 
    		loadLibraryInternal("NpClient"); 
            loadLibraryInternal("NuSDKJni"); 
        } 
        catch (Exception e) 
        { 
        	// Only Exception subclasses are caught here; UnsatisfiedLinkError is an Error, so a
        	// missing library passes this catch and fails class initialization.
        	e.printStackTrace();
        } 
    } 

	/**
	 * Called once from the private constructor; its status is ignored there.
	 */
	private native int initialSDK();
	private native int Create_Handle(int serverType, String userName, String passwd, String ipAddress, long port);
	private native int Destroy_Handle(long handle);
	private native int LiveView_CreatePlayer(long handle);
	private native int LiveView_DestroyPlayer(long lvplayer);
	private native int LiveView_AttachSession(long lvplayer, long camID);
	private native int LiveView_DetachSession(long lvplayer, long stSession);
	private native int Control_PTZ(long handle, long camID, int pan, int tilt, int zoom, int focus);
	private native int Control_PTZ_Stop(long handle, long camID, int pan, int tilt, int zoom, int focus);
	private native int Control_PTZ_Home(long handle, long camID);
	private native int LiveView_SetAudioOn(long lvplayer, long session);
	private native int LiveView_SetAudioOff(long lvplayer);
	private native int GetCameraInfo();
	/**
	 * Overloaded by parameter type, so a call with an int argument binds to the int form and one
	 * with a long binds to the long form.
	 */
	public native String GetCameraName(long camID);
	public native String GetCameraName(int camID);
	private native int GetPTZCapability(long handle, long camID);
	private native int GetSessionBitrate(long lvplayer, long session);

	private native int Event_Subscribe(long handle);
	private native int Event_Unsubscribe(long session);
	
	private native int GetServerInfo(long handle);
	private native int RefreshRecordLogs(long handle);
	private native int GetRecordDateList(long handle);
	/**
	 * Native methods that take Np_DateTime receive objects built from java.util.Date by the _Java
	 * wrappers below.
	 */
	private native int GetScheduleLogs(long handle, Np_DateTime dateTime);
	private native int GetRecordLogs(long handle, Np_DateTime dateTime);
	private native int GetEventLogs(long handle, Np_DateTime startTime, Np_DateTime endTime);

	private native int PlayBack_CreatePlayer(long handle);
	private native int PlayBack_DestroyPlayer(long player);
	private native int PlayBack_AttachSession(long player, int channelIndex, long callbackID);
	private native int PlayBack_DetachSession(long player, long session);	
	private native int PlayBack_Seek(long player, Np_DateTime time);
	private native int PlayBack_OpenRecord(long player,  Np_DateTime startTime, Np_DateTime endTime);	
	private native int PlayBack_Play(long player);	
	private native int PlayBack_Pause(long player);
	private native int PlayBack_StepForward(long player);	
	private native int PlayBack_StepBackward(long player);
	private native int PlayBack_Next(long player);
	private native int PlayBack_Previous(long player);
	private native int PlayBack_SetSpeed(long player, float speed);
	private native int PlayBack_GetSpeed(long player);
	private native int PlayBack_GetTime(long player);
	private native int PlayBack_GetPlayerState(long player);
	
	/**
	 * The only native methods that take no handle or player, writing a file from a raw buffer or
	 * onto an existing image.
	 */
	private native int Utility_SaveSnapShotImage(String filename, byte[] buffer, int len, int width, int height);
	private native int Utility_AddImageWaterMark(String filename, Np_DateTime time, String cameraName );
	
	
	/**
	 * Plain ArrayList with no removal and no duplicate check: a listener added twice is called
	 * twice per callback, in registration order.
	 */
	List<SDKCallback> m_callbackList = new ArrayList<SDKCallback>();
	
	
	/**
	 * Public fields that the code clears before each native call that returns a handle, player or
	 * session; none of these Java methods set them to anything else.
	 */
	public long _handle = 0;
	public long _lvplayer = 0;
	public long _player = 0;

	public long _stSession = 0;
	public long _callbackID = 0;
	public long _cameraCount = 0;
	public String _cameraInfo = "";

	/**
	 * Clears _handle before creating, so a zero value afterwards means the call left no new handle
	 * there; the returned int is only the status.
	 */
	public int Create_Handle_Java(int serverType, String userName, String passwd, String ipAddress, long port)
	{	
		_handle = 0;
		return Create_Handle(serverType, userName,  passwd,  ipAddress,  port);
	}
	public int Destroy_Handle_Java(long handle)
	{
		return Destroy_Handle(handle);
	}
	/**
	 * Same pattern as Create_Handle_Java, with _lvplayer holding the live-view player.
	 */
	public int LiveView_CreatePlayer_Java(long handle)
	{
		_lvplayer = 0;
		return LiveView_CreatePlayer(handle);
	}
	public int LiveView_DestroyPlayer_Java(long lvplayer)
	{
		return LiveView_DestroyPlayer(lvplayer);
		
	}
	/**
	 * _stSession is shared with Event_Subscribe_Java and PlayBack_AttachSession_Java, so it holds
	 * the session from whichever of them ran last.
	 */
	public int LiveView_AttachSession_Java(long lvplayer, long CamID)
	{
		_stSession = 0;
		return LiveView_AttachSession(lvplayer, CamID);
	}
	
	public int LiveView_DetachSession_Java(long lvplayer, long stSession)
	{
		return LiveView_DetachSession( lvplayer,  stSession);
	}

	/**
	 * Private so GetInstance is the only way in; by the time it runs the static block has loaded
	 * the libraries, so initialSDK can bind.
	 */
	private NuSDKJni()
	{
		   initialSDK();
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances and call initialSDK
	 * twice.
	 */
	public static synchronized NuSDKJni GetInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new NuSDKJni();
		}	
		
		return m_Instance;
	}
	
	
	/**
	 * No null check: a null listener is stored and makes every later dispatch throw a
	 * NullPointerException.
	 */
	public void RegistryCallbackInterface(SDKCallback callbackInterface)
	{
		m_callbackList.add(callbackInterface);
	}
	
	/**
	 * Dispatch method for native code; forwards the frame buffer unchanged to every registered
	 * listener, so any listener that modifies the buffer affects the ones after it.
	 */
	public void VideoCallback_JNI(byte[] buffer, int length, int width, int height, long index)
	{
		for(int i=0 ; i < m_callbackList.size() ; i++)
		{
			m_callbackList.get(i).VideoCallback(buffer, length, width, height,  index);
		}
	}


	public void AudioCallback_JNI(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, long index)
	{
		for(int i=0 ; i < m_callbackList.size() ; i++)
		{
			m_callbackList.get(i).AudioCallback(buffer, length, bitsPerSample, samplesPerSec,  channels, index);
		}
		
	}
	
	public void ErrorCallback_JNI(int error, long index)
	{
		for(int i=0 ; i < m_callbackList.size() ; i++)
		{
			m_callbackList.get(i).ErrorCallback(error, index);
		}
		
	}
	
	/**
	 * Scratch fields written by the native side before it invokes EventCallback_JNI or an Insert
	 * callback; field set 1 is a single time or a start time, and set 2 is an end time.
	 */
	int _camID = 0;
	int _year1 = 0;
	int _month1 = 0;
	int _day1 = 0;
	int _hour1 = 0;
	int _minute1 = 0;
	int _second1 = 0;
	int _milliSecond1 = 0;
	
	int _year2 = 0;
	int _month2 = 0;
	int _day2 = 0;
	int _hour2 = 0;
	int _minute2 = 0;
	int _second2 = 0;
	int _milliSecond2 = 0;
	int _scheduleType = 0;
	
	int _eventType = 0;
	String _eventDescription = "";
	
	
	/**
	 * Fields are read at call time, so they must all be written before this method runs.
	 */
	public void EventCallback_JNI()
	{
	
		Calendar calendar = Calendar.getInstance(); 
		
		// Calendar months are zero-based and lenient by default, so _month1 = 0 gives January and
		// 12 rolls over into January of the following year; the hour goes to HOUR_OF_DAY.
		calendar.set(_year1, _month1, _day1, _hour1, _minute1, _second1); 
		// The six-argument set leaves MILLISECOND untouched, so without this line the date would
		// keep the milliseconds of the current time from getInstance.
		calendar.set(Calendar.MILLISECOND, _milliSecond1); 
		Date dateTime = calendar.getTime();
		
		Np_EventLogItem logItem = new Np_EventLogItem(_camID, dateTime, _eventType, _eventDescription);	
		

		for(int i=0 ; i < m_callbackList.size() ; i++)
		{
			m_callbackList.get(i).EventCallback(logItem);
		}
		
	}
	
	/**
	 * Each PTZ helper starts motion when enable is true and, when it is false, stops it by passing
	 * the same direction codes to Control_PTZ_Stop; native status values are discarded.
	 */
	public void PTZLeft(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanLeft, kNoTilt, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanLeft, kNoTilt, kNoZoom, kNoFocus);
		}
	}
	public void PTZRight(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanRight, kNoTilt, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanRight, kNoTilt, kNoZoom, kNoFocus);
		}
		
	}

	public void PTZUp(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kTiltUp, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kTiltUp, kNoZoom, kNoFocus);
		}
		
	}
	public void PTZDown(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kTiltDown, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kTiltDown, kNoZoom, kNoFocus);
		}
	}
	public void PTZDownLeft(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanLeft, kTiltDown, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanLeft, kTiltDown, kNoZoom, kNoFocus);
		}
	}
	public void PTZDownRight(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanRight, kTiltDown, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanRight, kTiltDown, kNoZoom, kNoFocus);
		}
	}

	public void PTZUpLeft(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanLeft, kTiltUp, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanLeft, kTiltUp, kNoZoom, kNoFocus);
		}
	}
	public void PTZUpRight(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kPanRight, kTiltUp, kNoZoom, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kPanRight, kTiltUp, kNoZoom, kNoFocus);
		}
	}
	/**
	 * Unlike the other helpers, a false enable does nothing, since no stop call exists for home.
	 */
	public void PTZHome(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ_Home(handle, camID );
		}
	}
	
	/**
	 * Zoom and focus helpers leave pan and tilt at 0 and set only their own axis.
	 */
	public void PTZZoomTele(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kNoTilt, kZoomIn, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kNoTilt, kZoomIn, kNoFocus);
		}
	}

	public void PTZZoomWide(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kNoTilt, kZoomOut, kNoFocus);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kNoTilt, kZoomOut, kNoFocus);
		}
	}
	public void PTZFocusNear(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kNoTilt, kNoZoom, kFocusNear);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kNoTilt, kNoZoom, kFocusNear);
		}
	}
	
	public void PTZFocusFar(long handle, long camID, boolean enable)
	{
		if (true == enable )
		{
			Control_PTZ(handle, camID, kNoPan, kNoTilt, kNoZoom, kFocusFar);
		}
		else
		{
			Control_PTZ_Stop(handle, camID, kNoPan, kNoTilt, kNoZoom, kFocusFar);
		}
	}
	
	public int LiveView_SetAudioOn_Java(long lvplayer, long session)
	{
		return LiveView_SetAudioOn(lvplayer, session);
	}
	public int LiveView_SetAudioOff_Java(long lvplayer)
	{
		return LiveView_SetAudioOff(lvplayer);
	}
	
	
	/**
	 * Clears the two fields, lets the native overload fill them, then copies them to info whatever
	 * the outcome, so a failed call yields count 0 and an empty string.
	 */
	public void GetCameraInfo(CameraInfoClass info)
	{

		_cameraCount = 0;
		_cameraInfo = "";
		GetCameraInfo();
		
		info.cameraCount = _cameraCount;
		info.cameraInfo = _cameraInfo;
		
	}
	
	
	/**
	 * Pan, tilt, zoom and focus are cleared first and copied only on status 0; bHome is set true
	 * on every success without a native answer, and _bPreset is not cleared here, so it keeps
	 * whatever value it held before the call.
	 */
	public int GetPTZCapability(long handle, long camID, PTZCapability ptzCap)
	{
		int ret;
		_bFocus  = false;
		_bPan = false;
		_bTilt = false;
		_bZoom = false;
		
		ret = GetPTZCapability(handle, camID);

		if ( ret == 0)
		{
			ptzCap.bFocus = _bFocus;
			ptzCap.bHome = true;
			ptzCap.bPan = _bPan;
			ptzCap.bPreset = _bPreset;
			ptzCap.bTilt = _bTilt;
			ptzCap.bZoom = _bZoom;
		}
		return ret;
		
	}

	public boolean _bPan = false;
	public boolean _bTilt = false;
	public boolean _bZoom = false;
	public boolean _bFocus = false;
	public boolean _bPreset = false;

	
	double _sessionBitrate = 0.0;
	/**
	 * Returns 0.0 on any nonzero status, so callers cannot tell a failed query from a zero
	 * bitrate.
	 */
	public double GetSessionBitrate_Java(long lvplayer, long session)
	{
		if ( 0 == GetSessionBitrate( lvplayer,  session) )
		{
			return _sessionBitrate;
		}
		else
		{
			return 0.0;
		}
	}

	public int Event_Subscribe_Java(long handle)
	{
		_stSession	= 0;
		return Event_Subscribe(handle);
	}
	public int Event_Unsubscribe_Java(long session)
	{
		return Event_Unsubscribe( session);
	}

	
	/**
	 * Filled by GetServerInfo and copied out only when it returns 0; on failure serverInfo keeps
	 * its earlier contents.
	 */
	String _serverType = "";
	String _serverVersion = "";
	String _modelType = "";
	String _oemName = "";
	int _sessionNumber = 0;
	int _maximumChannel = 0;
	int _allowSmartGuard = 0;
	int _allowPOS = 0;
	int _allowCounting = 0;
	int _allowEMap = 0;
	int _dbType = 0;	

	public int GetServerInfo_Java(long handle, Np_ServerInfo serverInfo)
	{
		int ret = GetServerInfo( handle);
		
		if(0 == ret)
		{
			serverInfo.serverType = _serverType;
			serverInfo.serverVersion = _serverVersion;
			serverInfo.modelType = _modelType;
			serverInfo.oemName = _oemName;
			serverInfo.sessionNumber = _sessionNumber;
			serverInfo.maximumChannel = _maximumChannel;
			serverInfo.allowSmartGuard = _allowSmartGuard;
			serverInfo.allowPOS = _allowPOS;
			serverInfo.allowCounting = _allowCounting;
			serverInfo.allowEMap = _allowEMap;
			serverInfo.dbType = _dbType;
		}
		return ret;
		
	}
	
	public int RefreshRecordLogs_Java(long handle)
	{
		return RefreshRecordLogs( handle);
		
	}
	
	/**
	 * Holds the caller's own list, not a copy, so appended dates show up directly in the list the
	 * caller passed.
	 */
	public List<Date> _recordDayList;
	/**
	 * Must run before InsertRecordDateCallback: until it does, _recordDayList is null and the
	 * insert throws. A second call retargets the field and clears the new list.
	 */
	public int GetRecordDateList_Java(long handle, List<Date> recordDateList)
	{
		_recordDayList = recordDateList;
		_recordDayList.clear();
		
		return GetRecordDateList(handle);
	}
	
	/**
	 * Appends one date per call, so the list grows by one entry per record date the native side
	 * reports.
	 */
	public void InsertRecordDateCallback()
	{
	
		Calendar calendar = Calendar.getInstance(); 
		
		calendar.set(_year1, _month1, _day1, _hour1, _minute1, _second1); 
		calendar.set(Calendar.MILLISECOND, _milliSecond1); 
		Date dateTime = calendar.getTime();
		
		_recordDayList.add(dateTime) ;	
		

	}
	
	public List<Np_ScheduleLogItem> _schLogList;

	/**
	 * Same pattern as the record-date query: the caller's list is kept, cleared, then filled
	 * through InsertSchLogCallback.
	 */
	public int GetScheduleLogs_Java(long handle, Date dateTime, List<Np_ScheduleLogItem> schLogList)
	{
		_schLogList = schLogList;
		_schLogList.clear();
		Np_DateTime npDateTime = new Np_DateTime(dateTime);
		
		return GetScheduleLogs(handle, npDateTime);
		
	}
	
	
	public void InsertSchLogCallback()
	{
	
		Calendar calendar = Calendar.getInstance(); 
		
		calendar.set(_year1, _month1, _day1, _hour1, _minute1, _second1); 
		calendar.set(Calendar.MILLISECOND, _milliSecond1); 
		Date startTime = calendar.getTime();
		
		// Reuses the same Calendar: this call overwrites all six fields plus milliseconds, and
		// startTime is unaffected because getTime returned a separate Date.
		calendar.set(_year2, _month2, _day2, _hour2, _minute2, _second2); 
		calendar.set(Calendar.MILLISECOND, _milliSecond2); 
		Date endTime = calendar.getTime();
		
		Np_ScheduleLogItem logItem = new Np_ScheduleLogItem(_camID, startTime, endTime, _scheduleType);		
		_schLogList.add(logItem) ;	
		

	}

	public List<Np_RecordLogItem> _recLogList;
	
	public int GetRecordLogs_Java(long handle, Date dateTime, List<Np_RecordLogItem> recLogList)
	{
		_recLogList = recLogList;
		_recLogList.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		
		Np_DateTime npDateTime = new Np_DateTime(dateTime);
		
		return GetRecordLogs(handle, npDateTime);
		
	}
	
	public void InsertRecLogCallback()
	{
	
		Calendar calendar = Calendar.getInstance(); 
		
		calendar.set(_year1, _month1, _day1, _hour1, _minute1, _second1); 
		calendar.set(Calendar.MILLISECOND, _milliSecond1); 
		Date startTime = calendar.getTime();
		
		calendar.set(_year2, _month2, _day2, _hour2, _minute2, _second2); 
		calendar.set(Calendar.MILLISECOND, _milliSecond2); 
		Date endTime = calendar.getTime();
		
		Np_RecordLogItem logItem = new Np_RecordLogItem(_camID, startTime, endTime);		
		_recLogList.add(logItem) ;	
		

	}
	
	
	/**
	 * Field used by InsertEvtLogCallback; null until GetEventLogs_Java runs.
	 */
	public List<Np_EventLogItem> _evtLogList;
	public int GetEventLogs_Java(long handle, Date dateTime, List<Np_EventLogItem> evtLogList)
	{
		_evtLogList = evtLogList;
		_evtLogList.clear();
		// 24*60*60*1000 = 86,400,000 ms, computed in int and still under the int limit of
		// 2,147,483,647.
		final long ONE_DAY = 24*60*60*1000;
		Np_DateTime npStartTime = new Np_DateTime(dateTime);
		// End time is the start plus exactly 86,400,000 ms, so a start at 00:00 gives 00:00 the
		// next day, while a day with a clock change still spans a fixed 24 hours.
		Np_DateTime npEndTime = new Np_DateTime(new Date(dateTime.getTime()+ONE_DAY));
		
		return GetEventLogs(handle, npStartTime, npEndTime);
		
	}
	
	public void InsertEvtLogCallback()
	{
	
		Calendar calendar = Calendar.getInstance(); 
		
		calendar.set(_year1, _month1, _day1, _hour1, _minute1, _second1); 
		calendar.set(Calendar.MILLISECOND, _milliSecond1); 
		Date dateTime = calendar.getTime();
		
		// Log entries built here get an empty description, unlike live events from
		// EventCallback_JNI, which use _eventDescription.
		Np_EventLogItem logItem = new Np_EventLogItem(_camID, dateTime, _eventType, "");		
		_evtLogList.add(logItem) ;	
		

	}
	
	public int PlayBack_CreatePlayer_Java(long handle)
	{
		_player = 0;
		return PlayBack_CreatePlayer(handle);
		
	}
	
	public int PlayBack_DestroyPlayer_Java(long player)
	{
		return PlayBack_DestroyPlayer(player);
		
	}
	/**
	 * Increments _callbackID before every attach, so the first attach passes 1, the second 2, and
	 * no ID repeats for the life of the singleton.
	 */
	public int PlayBack_AttachSession_Java(long player, int channelIndex)
	{
		_stSession = 0;
		_callbackID = _callbackID + 1;
		
		return PlayBack_AttachSession(player, channelIndex, _callbackID);
	}

	public int PlayBack_DetachSession_Java(long player, long session)
	{
		return PlayBack_DetachSession(player, session);
	}
	
	public int PlayBack_Seek_Java(long player, Date time)
	{
		Np_DateTime npTime = new Np_DateTime(time);
		return PlayBack_Seek( player,  npTime);
	}
	public int PlayBack_OpenRecord_Java(long player,  Date startTime, Date endTime)
	{
		Np_DateTime npStartTime = new Np_DateTime(startTime);
		Np_DateTime npEndTime = new Np_DateTime(endTime);
		return PlayBack_OpenRecord(player, npStartTime, npEndTime);
	}
	
	public int PlayBack_Play_Java(long player)
	{
		return PlayBack_Play(player);
	}
	
	public int PlayBack_Pause_Java(long player)
	{
		return PlayBack_Pause(player);
	}
	public int PlayBack_StepForward_Java(long player)
	{
		return PlayBack_StepForward(player);
	}

	public int PlayBack_StepBackward_Java(long player)
	{
		return PlayBack_StepBackward(player);
	}
	public int PlayBack_Next_Java(long player)
	{
		return PlayBack_Next(player);
	}
	public int PlayBack_Previous_Java(long player)
	{
		return PlayBack_Previous(player);
	}
	public int PlayBack_SetSpeed_Java(long player, float speed)
	{
		return PlayBack_SetSpeed(player, speed);
	}
	float _speed = 1.0f;
	/**
	 * Resets _speed to 1.0 so that, if the native call writes nothing, the field reads as normal
	 * speed; the return value is only the status.
	 */
	public int PlayBack_GetSpeed_Java(long player)
	{
		_speed = 1.0f;
		return PlayBack_GetSpeed(player);
		
	}
	int _yearCurrent = 0;
	int _monthCurrent = 0;
	int _dayCurrent = 0;
	int _hourCurrent = 0;
	int _minuteCurrent = 0;
	int _secondCurrent = 0;
	int _milliSecondCurrent = 0;

	
	/**
	 * Returns null when the native status is nonzero; otherwise it builds a Date from the _Current
	 * fields by the same Calendar steps as EventCallback_JNI, with a zero-based month.
	 */
	public Date PlayBack_GetTime_Java(long player)
	{
		Date currentTime = null;

		_yearCurrent = 0;
		_monthCurrent = 0;
		_dayCurrent = 0;
		_hourCurrent = 0;
		_minuteCurrent = 0;
		_secondCurrent = 0;
		_milliSecondCurrent = 0;
		if( PlayBack_GetTime(player) == 0)		
		{
			Calendar calendar = Calendar.getInstance(); 
			calendar.set(_yearCurrent, _monthCurrent, _dayCurrent, _hourCurrent, _minuteCurrent, _secondCurrent); 
			calendar.set(Calendar.MILLISECOND, _milliSecondCurrent); 
			currentTime = calendar.getTime();		
		}

		return currentTime;	
	}
	
	/**
	 * Cleared before each query so a value left from an earlier player cannot be mistaken for the
	 * new state; the method returns only the status.
	 */
	int _playerState = 0;
	public int PlayBack_GetPlayerState_Java(long player)
	{
		_playerState = 0;
		return PlayBack_GetPlayerState(player);
	}	
	public int SaveSnapShotImage_Java(String filename, byte[] buffer, int len, int width, int height)
	{
		return Utility_SaveSnapShotImage( filename,  buffer, len, width, height);
	}
	
	/**
	 * The Date is converted to Np_DateTime before the native call, as in the playback wrappers
	 * above.
	 */
	public int AddImageWaterMark_Java(String filename, Date time, String cameraname )
	{
		Np_DateTime npTime = new Np_DateTime(time);
		return Utility_AddImageWaterMark( filename,  npTime, cameraname  );
	}
	  
	/**
	 * Loads one native library through the JNLP applet launcher when that launcher is active,
	 * otherwise through System.loadLibrary.
	 */
	private static void loadLibraryInternal(String libraryName){
		String sunAppletLauncher = System.getProperty("sun.jnlp.applet.launcher"); 
		// Boolean.valueOf is true only for the string "true" ignoring case, so a missing property
		// gives false and skips the reflection path.
		boolean usingJNLPAppletLauncher = Boolean.valueOf(sunAppletLauncher); 
		boolean loaded = false;
		if(usingJNLPAppletLauncher){
			try{
				Class<?> jnlpAppletLauncherClass = Class.forName("org.jdesktop.applet.util.JNLPAppletLauncher"); 
				Method jnlpLoadLibraryMethod = jnlpAppletLauncherClass.getDeclaredMethod("loadLibrary", String.class); 
				// The launcher method is static, so it is invoked with a null target.
				jnlpLoadLibraryMethod.invoke(null, libraryName);
				loaded = true;
			}catch(ClassNotFoundException ex){
				// A missing launcher class is only reported; loaded stays false, so the
				// System.loadLibrary fallback below still runs.
				System.err.println("loadLibrary(" + libraryName + ")"); 
				System.err.println(ex); 
				System.err.println("Attempting to use System.loadLibrary instead"); 
			}catch(Exception e){
				// Other failures are rethrown rather than falling back: the real cause is
				// unwrapped from InvocationTargetException and rethrown as is when it is an Error
				// or RuntimeException.
				Throwable t = e; 
				if(t instanceof InvocationTargetException){
					t = ((InvocationTargetException) t).getTargetException(); 
				}
				if(t instanceof Error){
					throw (Error) t; 
				}
				if(t instanceof RuntimeException){
					throw (RuntimeException) t; 
				}
				// Any remaining checked exception is wrapped in UnsatisfiedLinkError with the
				// original exception as cause, so callers see the same error type as a plain load
				// failure.
				throw (UnsatisfiedLinkError) new UnsatisfiedLinkError().initCause(e); 
			}
		}
		// Reached when the launcher is not in use or its class was missing; a failure here throws
		// UnsatisfiedLinkError out of the static block.
		if(!loaded){
			System.loadLibrary(libraryName); 
		}
	}
}
