/*
 * Wraps the native SDK singleton as a live-view client. Logging in creates a server handle and a
 * live-view player, and camera sessions are then attached into display channels handed out by a
 * VideoListener. The SDK's video, audio, error and event callbacks come back here and are routed
 * to those channels and to an EventListener. A RemoteCameraMgr holds per-camera state (channel,
 * session, connect, play, audio and recording state), which both the user calls and the callbacks
 * read and change. A camera is Connected on attach and becomes Running on its first frame, and
 * several getters report state only while it is Running.
 */
import java.util.Date;

public class LiveviewClient implements SDKCallback {
	/**
	 * The handle, player and session IDs these calls produce are not returned; they are left in
	 * the SDK's _handle, _lvplayer and _stSession fields and read right after each call.
	 */
	NuSDKJni m_clientSDK;						// Get SDK Instance
	RemoteCameraMgr m_remoteCamMgr = new RemoteCameraMgr();	// New Camera Manager
	/**
	 * Zero means not logged in; login, logout, disconnect and every PTZ call test it.
	 */
	public long m_handle = 0;					// StmHandle
	/**
	 * Zero means no player; sessions are attached to and detached from this player.
	 */
	public long m_lvplayer=0;					// LvPlayer
	VideoListener m_videoListener=null;			// videoListener Listen
	EventListener m_eventListener=null;			// eventListener Listen
	private long m_eventSession=0;				// Session
	/**
	 * Camera IDs saved by ReconnectServer before it logs out; stays non-null while a reconnect is
	 * pending, so a retry skips the logout.
	 */
	private long[] m_alCamToReconnect=null;	//Reconnection of cameras
	
	public LiveviewClient()
	{
		super();
		m_clientSDK = NuSDKJni.GetInstance();	// Get SDK Instance
		// Hands this object to the SDK so it can call back into the four callback methods below.
		m_clientSDK.RegistryCallbackInterface(this);
	}
	
	// User Create StmHandle
	public int Create_Handle_Java(int serverType, String userName, String passwd, String ipAddress, long port )
	{
		int ret;
		ret=m_clientSDK.Create_Handle_Java(serverType,userName, passwd, ipAddress, port );
		if(ret == 0){
			m_handle = m_clientSDK._handle;
		}
		return ret;
	}
	
	// User Destroy StmHandle
	public int Destroy_Handle_Java()
	{
		int ret =0;
		ret = m_clientSDK.Destroy_Handle_Java(m_handle);
		if(ret == 0){
			m_handle = m_clientSDK._handle;
		}
		return ret;
	} 
	
	// User Create LvPlayer
	public int LiveView_CreatePlayer_Java()
	{
		int ret =0;
		ret=m_clientSDK.LiveView_CreatePlayer_Java( m_handle);
		if(ret == 0){
			m_lvplayer = m_clientSDK._lvplayer;
		}
		return ret;
	}
	
	// User Destroy LvPlayer
	public int LiveView_DestroyPlayer_Java()
	{
		int ret =0;
		ret=m_clientSDK.LiveView_DestroyPlayer_Java(m_lvplayer);
		if(ret == 0){
			m_lvplayer = m_clientSDK._lvplayer;
		}
		return ret;
	}
	
	// User Attach A Session
	// param long CamID
	public int LiveView_AttachSession_Java(long CamID)
	{
		// Goes through CameraConnect, so the camera also gets a channel from the VideoListener.
		return CameraConnect(CamID);
	}
	
	// User Detach A Session
	// param int chIndex
	public int LiveView_DetachSession_Java(int chIndex)
	{
		int ret=0;
		long camSession=0;
		
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);	//Find A Camera
		if(cam != null)
		{
			// With no camera on the channel, a zero session is passed to the detach.
			camSession = cam.m_session;
		}
		ret = m_clientSDK.LiveView_DetachSession_Java(m_lvplayer, camSession);		//Detach Using JNI
		// On success the camera leaves the manager, but its channel is not handed back to the
		// VideoListener here.
		if(ret==0) m_remoteCamMgr.RemoveCamera(cam.m_camID);						// Remove A Camera
		return ret;
	}
	
	// User Disconnect Server
	public void DisconnectServer() {
		// Does nothing when not logged in; unlike UserLogoutServer it leaves the camera list and
		// channels untouched and ignores the SDK results.
		if( m_handle == 0 )
			return;
		
		if (m_lvplayer != 0)
		{
			m_clientSDK.LiveView_DestroyPlayer_Java(m_lvplayer);
		}
		m_clientSDK.Destroy_Handle_Java(m_handle);
		m_lvplayer = 0;
		m_handle = 0;
	}
	
	// Subscribe Event
	public int Event_Subscribe()
	{
		int ret=0;
		ret = m_clientSDK.Event_Subscribe_Java(m_handle);
		// The event session is read even when subscribing fails; Event_Unsubscribe passes this
		// value later.
		m_eventSession = m_clientSDK._stSession;
		return ret;
	}
	
	// UnSubscribe Event
	public int Event_Unsubscribe()
	{
		return m_clientSDK.Event_Unsubscribe_Java(m_eventSession);
	}
	
	// UserLoginServer Interface
	// String userName
	// String passwd
	// String ipAddress
	// long port
	public int UserLoginServer(String userName, String passwd, String ipAddress, long port) {
		// A second login while a handle exists is refused.
		if( m_handle != 0 )
			return NpDefine.Np_Result_FAILED;		// Already Created StmHandle
		int ret = 0;
		
		ret = m_clientSDK.Create_Handle_Java(LVApplet.MainConsoleLiveview, userName, passwd, ipAddress, port);	//Create StmHandle
		if ( ret == 0 )
		{
			m_handle = m_clientSDK._handle;	// return handle
			ret = m_clientSDK.LiveView_CreatePlayer_Java(m_handle);		// Create LvPlayer
			if( ret != 0 ) {
				// If the player cannot be created, the handle is destroyed and zeroed, so a failed
				// login can simply be retried.
				m_clientSDK.Destroy_Handle_Java(m_handle); // failed
				m_handle = 0;
			}
			else
				m_lvplayer = m_clientSDK._lvplayer;		// success
		}
		
		return ret;
	}
		
	// UserLogoutServer Interface
	public int UserLogoutServer(){
		// Fails when not logged in.
		if( 0 == m_handle)
			return NpDefine.Np_Result_FAILED;
		
		int ret = 0; 
		if( m_lvplayer != 0 ){
			// Cameras are removed from the manager and the listener's channels cleared before the
			// player is destroyed.
			long[] alSessionList = m_remoteCamMgr.GetSessionList();
			for( int i = 0;alSessionList != null && i< alSessionList.length && 0 == ret;i++ ){
				m_remoteCamMgr.RemoveCamera(m_remoteCamMgr.m_camList.get(0).m_camID);	// the list shrinks: always its first
			}
			
			if( m_videoListener != null )
				m_videoListener.ClearAllChannels();
			ret = m_clientSDK.LiveView_DestroyPlayer_Java(m_lvplayer);
		}
		m_lvplayer = 0;
		
		// ret is overwritten here, so only the handle-destroy result reaches the caller.
		ret = m_clientSDK.Destroy_Handle_Java(m_handle);

		m_handle = 0;
					
		return ret;
	}

	// ReconnectServer Interface
	// String userName
	// String passwd
	// String ipAddress
	// long port
	public int ReconnectServer(String userName, String passwd, String ipAddress, long port) {
		int ret = NpDefine.Np_Result_FAILED;
		
		// Null means no reconnect is pending, so the camera IDs are saved in list order before
		// logout removes them from the manager. If an earlier call saved them but its login
		// failed, this step is skipped and the saved list is reused.
		if( null == m_alCamToReconnect ){
			// 1. Logout
			int nCamCount = m_remoteCamMgr.GetCameraCount();
			m_alCamToReconnect = new long[nCamCount];
			for( int i = 0;i<nCamCount;i++ ){
				m_alCamToReconnect[i] = m_remoteCamMgr.m_camList.get(i).m_camID;
			}
			ret = UserLogoutServer();
		}
		
		// 2. Login
		if( 0 == m_handle ){
			ret = UserLoginServer(userName, passwd, ipAddress, port);
			if( 0 != ret )
				return ret;
		}
		
		// 3. Resume
		for( int j = 0;j<m_alCamToReconnect.length;j++ ){
			CameraConnect(m_alCamToReconnect[j]);
		}
		m_alCamToReconnect = null;
		return ret;
	}
	
	// RegistryEventListener
	public void RegistryEventListener(EventListener eventListener){
		// Only the first listener is kept; later registrations are ignored.
		if( m_eventListener == null ) {
			m_eventListener = eventListener;
		}
	}
	
	// RegistryVideoListener
	// param VideoListener videoListener
	public void RegistryVideoListener(VideoListener videoListener) {
		if( m_videoListener == null ) {
			m_videoListener = videoListener;
		}
	}
	
	// Camera Connect
	// param long CamID
	public int CameraConnect(long camId) {
		
		// Fails without a VideoListener, since channels come from it.
		int ret = NpDefine.Np_Result_FAILED;
		
		if( m_videoListener == null ) {
			return ret;
		}
		// get remote Camera to find a camera
		RemoteCamera cam = m_remoteCamMgr.FindCamera(camId);
		// A camera already known by this ID is only replayed on its existing channel. CameraPlay
		// attaches only if it has no session, and 0 is returned either way.
		if(cam != null)
		{
			// if find a camera play
			CameraPlay(cam.m_chIndex);
			return 0;
		}
		
		// if No Empty Channel
		if(!m_videoListener.HasEmptyChannel()) {
			return ret;
		}
		
		// if have a EventListener notify connecting
		if( m_eventListener != null )
			m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, camId);
		
		// Allocate A New Channel
		int chIndex = m_videoListener.AllocAvailableChannel();
		// Create A New Camera
		PTZCapability camPTZCap = new PTZCapability();										
		// Fills camPTZCap in place; the result code is not checked, and the object is stored on
		// the camera for GetPTZCapability(int).
		GetPTZCapability(camId, camPTZCap);
		// Starts with session 0 and state Connected; VideoCallback moves it to Running on its
		// first frame.
		RemoteCamera newCam = new RemoteCamera(camId,0,
				chIndex,camConnectState.camState_Connected, camAudioState.camAudio_Off,
				camPTZCap);
					
		//Add A Camera
		m_remoteCamMgr.AddCamera(newCam);
				
		//Play A Session
		ret = m_clientSDK.LiveView_AttachSession_Java(m_lvplayer, camId);
		if( ret != 0 ) {
			m_remoteCamMgr.RemoveCamera(camId);	// its channel stays taken, as after a detach
			return ret;
		}
		// The session is copied only after a successful attach; detach, audio and bitrate calls
		// use it later.
		newCam.m_session = m_clientSDK._stSession;
		
		return 0;
	}
	
	//Camera Drop
	// param int chIndex
	public void CameraDrop(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			// The detach result is ignored and the session cleared anyway, unlike CameraStop.
			if( cam.m_session != 0 ) {
				m_clientSDK.LiveView_DetachSession_Java(m_lvplayer, cam.m_session);
				cam.m_session = 0;
			}
			cam.m_connectState = camConnectState.camState_Stopped;
			cam.m_playState = camPlayState.camPlay_Drop;
			if( m_eventListener != null )
				m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_DROPPED, cam.m_camID);
		}
		return;
	}
	
	// Camera Stop
	// param int chIndex
	public int  CameraStop( int chIndex ) {
		// Returns 0 when the channel has no camera or no session, so there being nothing to stop
		// counts as success.
		int ret=0;
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			if( cam.m_session != 0 ) {
				ret = m_clientSDK.LiveView_DetachSession_Java(m_lvplayer, cam.m_session);
				// State changes only when the detach succeeds: back to Connecting with play state
				// Stop, plus a CONNECTING event.
				if(ret == 0) {
					cam.m_session = 0;
					cam.m_connectState = camConnectState.camState_Connecting;
					cam.m_playState = camPlayState.camPlay_Stop;
					if( m_eventListener != null )
						m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, cam.m_camID);
				}
			}
		}
		return ret;
	}
	
	// Camera Play
	// PARAM int chIndex
	public void  CameraPlay(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			// Only a camera without a session is attached; the attach result is not checked and
			// _stSession becomes its session.
			if( cam.m_session == 0 ) {
				if( m_eventListener != null )
					m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, cam.m_camID);
				m_clientSDK.LiveView_AttachSession_Java(m_lvplayer, cam.m_camID);
				cam.m_session = m_clientSDK._stSession;
				cam.m_playState = camPlayState.camPlay_Play;
			}
		}
		return;
	}
	
	//Check VideoCallback
	@Override
	public void VideoCallback(byte[] buffer, int length, int width, int height, long index) {
		// index is used as the camera ID. The first frame after Connected (set on attach or by a
		// CONNECT_SUCCESS error callback) moves the camera to Running and fires RUNNING once;
		// later frames skip this.
		if( m_remoteCamMgr.GetCameraConnectState(index) ==  camConnectState.camState_Connected ) {
			m_remoteCamMgr.SetCameraConnectState(index, camConnectState.camState_Running);
			if( m_eventListener != null )
				m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_RUNNING, index);
		}
		
		int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
		// -1 means no camera has that ID, so the frame is not delivered.
		if( chIndex != -1 )
			m_videoListener.onImageArrival(buffer, length, width, height, chIndex);
	}
	
	// Check AudioCallback
	@Override
	public void AudioCallback(byte[] buffer, int length, int bitsPerSample,
			int samplesPerSec, int channels, long index) {
				
		int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
		// As with video, audio for an unknown camera ID is not delivered.
		if( chIndex != -1 )
			m_videoListener.onSoundArrival(buffer, length, bitsPerSample, samplesPerSec, channels, chIndex);
	}
	
	// Check ErrorCallback
	@Override
	public void ErrorCallback(int error, long index) {
		
		// Both loss codes clear the channel's picture and set the camera back to Connecting.
		// CONNECT_SUCCESS also calls onVideoDisconnect but sets Connected, so the next frame
		// raises RUNNING again in VideoCallback.
		if(error == NpDefine.Np_ERROR_SESSION_LOST)
		{
			if( m_videoListener != null ) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			m_remoteCamMgr.SetCameraConnectState(index, camConnectState.camState_Connecting);
		}
		else if(error == NpDefine.Np_EVENT_SERVER_CONNECTION_LOST)
		{
			if( m_videoListener != null ) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			m_remoteCamMgr.SetCameraConnectState(index, camConnectState.camState_Connecting);
		}
		else if(error == NpDefine.Np_ERROR_CONNECT_SUCCESS)
		{
			if( m_videoListener != null ) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			m_remoteCamMgr.SetCameraConnectState(index, camConnectState.camState_Connected);
		}
		
		// Every error code, handled above or not, is then passed on with the camera ID.
		if( m_eventListener != null )
			m_eventListener.onEventArrival(error, index);
	}
	
	// Check EventCallback
	@Override
	public void EventCallback(Np_EventLogItem logItem) {
		if( logItem.m_eventType == NpDefine.Np_EVENT_RECORD_STATUS_UPDATE )		// recording state changed
		{
			NpDefine.CameraRecordingState camRecordingState = NpDefine.CameraRecordingState.camRecord_NoRecord;
			// Checked in order, so the first match wins: a description with both "Event" and
			// "Motion" yields camRecord_Event, and one with none of the three words stays
			// camRecord_NoRecord.
			if (logItem.m_eventDescription.contains("Always")) {
				camRecordingState = NpDefine.CameraRecordingState.camRecord_Recording;
			} else if (logItem.m_eventDescription.contains("Event")) {
				camRecordingState = NpDefine.CameraRecordingState.camRecord_Event;
			} else if (logItem.m_eventDescription.contains("Motion")) {
				camRecordingState = NpDefine.CameraRecordingState.camRecord_Motion;
			}
			m_remoteCamMgr.UpdateCameraRecordingState(logItem.m_camID, camRecordingState);
		} else if( m_eventListener != null ) {
			// Other events are forwarded with -1 in place of a camera ID.
			m_eventListener.onEventArrival(logItem.m_eventType, -1);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// PTZ
	public void PTZLeft(int chIndex, boolean enable) {
		// Each PTZ call below needs a live handle and a camera on the channel, and otherwise
		// returns silently. The camera ID, not the channel, goes to the SDK, and enable is passed
		// through unchanged.
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZLeft(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZRight(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZRight(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZUp(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZUp(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZDown(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZDown(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZDownLeft(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZDownLeft(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZDownRight(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZDownRight(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZUpLeft(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZUpLeft(m_handle, cam.m_camID, enable);
		}
	}
	
	public void PTZUpRight(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZUpRight(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZHome(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZHome(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZZoomTele(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZZoomTele(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZZoomWide(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZZoomWide(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZFocusNear(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZFocusNear(m_handle, cam.m_camID, enable);
		}
	}

	public void PTZFocusFar(int chIndex, boolean enable) {
		if (m_handle == 0)
			return;
		
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
			m_clientSDK.PTZFocusFar(m_handle, cam.m_camID, enable);
		}
	}
	
	public int LiveView_SetAudioOn_Java(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			// Audio already on returns 0 without an SDK call. No camera, or a state that is
			// neither on nor off, gives Np_Result_FAILED. The state is set before the SDK call,
			// whose result is returned.
			if( cam.m_audioState == camAudioState.camAudio_Off ) {
				cam.m_audioState = camAudioState.camAudio_On;
				return m_clientSDK.LiveView_SetAudioOn_Java(m_lvplayer, cam.m_session);
			} else if( cam.m_audioState == camAudioState.camAudio_On ) { 
				return 0;
			}
		}
		return NpDefine.Np_Result_FAILED;
	}
	
	public int LiveView_SetAudioOff_Java(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			if( cam.m_audioState == camAudioState.camAudio_On ) {
				cam.m_audioState = camAudioState.camAudio_Off;
				// Turning audio off passes only the player, not the camera's session.
				return m_clientSDK.LiveView_SetAudioOff_Java(m_lvplayer);
			} else if( cam.m_audioState == camAudioState.camAudio_Off ) {
				return 0;
			}
		}
		return NpDefine.Np_Result_FAILED;
	}
	
	public void GetCameraInfo(CameraInfoClass info) {
		m_clientSDK.GetCameraInfo(info);
	}
	
	public String GetCameraName(int chIndex) {
		// Stays empty when no camera is on the channel.
		String camName = "";
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			camName = m_clientSDK.GetCameraName(cam.m_camID);
		}
		return camName;
	}
	
	public String GetCameraName(long camID) {
		return m_clientSDK.GetCameraName(camID);
	}
	
	public int GetCameraChIndex(long camID){
		return m_remoteCamMgr.GetCameraChIndex(camID);
	}
	
	private int GetPTZCapability(long camID, PTZCapability ptzCap) {
		return m_clientSDK.GetPTZCapability(m_handle, camID, ptzCap);
	}

	public PTZCapability GetPTZCapability(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		// The capability stored at connect time is returned only while the camera is Running;
		// otherwise null.
		if (cam != null && camConnectState.camState_Running == cam.m_connectState) {
			return cam.m_ptzCap;
		}
		return null;
	}

	public double GetSessionBitrate(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if( cam != null ) {
			return m_clientSDK.GetSessionBitrate_Java(m_lvplayer, cam.m_session);
		}
		// No camera on the channel reads as a bitrate of 0.0.
		return 0.0;
	}
	
	public NpDefine.CameraRecordingState GetCameraRecordingState(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		// Before Running, or with no camera, this reads as no recording.
		if (cam != null && camConnectState.camState_Running == cam.m_connectState) {
			return cam.m_recordingState;
		}
		return NpDefine.CameraRecordingState.camRecord_NoRecord;
	}

	public camAudioState GetCameraAudioState(int chIndex) {
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		// Before Running, or with no camera, audio reads as off.
		if (cam != null && camConnectState.camState_Running == cam.m_connectState) {
			return cam.m_audioState;
		}
		return camAudioState.camAudio_Off;
	}
	
	
	public camConnectState GetCameraConnectState(int chIndex){
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
			if (cam != null) {
				// The state is looked up again by camera ID; an empty channel gives
				// camState_Error.
				return m_remoteCamMgr.GetCameraConnectState(cam.m_camID);
			}
			return camConnectState.camState_Error;
	}
	
	/**
	 * save snapshot image to files
	 * @param filename file name that will be saved
	 * @param buffer raw image data
	 * @param len the length of the data
	 * @param width the width of image
	 * @param height the height of image
	 * @return 0 is succeeded
	 */
	public int SaveSnapShotImage( String filename, byte[] buffer, int len, int width, int height )
	{
		return m_clientSDK.SaveSnapShotImage_Java(filename,buffer,len, width,height);
	}
	
	public int AddImageWaterMark(String filename, Date time, String cameraname) {
		return m_clientSDK.AddImageWaterMark_Java(filename, time, cameraname);
	}
}
