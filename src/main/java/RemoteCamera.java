// class of remote camera
class RemoteCamera
{
	/**
	 * Holds one camera's id, session, channel index, states and PTZ flags. Play and recording
	 * state keep their defaults here.
	 */
	long m_camID = 0;
	long m_session = 0;
	int m_chIndex = -1;
	camConnectState m_connectState = camConnectState.camState_Stopped;
	camAudioState m_audioState = camAudioState.camAudio_Off;
	camPlayState m_playState = camPlayState.camPlay_Play;
	PTZCapability m_ptzCap = new PTZCapability();
	NpDefine.CameraRecordingState m_recordingState = NpDefine.CameraRecordingState.camRecord_NoRecord;
	
	RemoteCamera(long id, long session, int chIndex, camConnectState connectState, camAudioState audioState, PTZCapability camCap)	
	{
		m_camID = id;
		m_session = session;
		m_chIndex = chIndex;
		m_connectState = connectState;
		m_audioState = audioState;
		// Copies the flags, so later changes to camCap don't affect this camera. A null camCap
		// leaves them false.
		m_ptzCap.Assign(camCap);				
	}
}
