/**
 * A channel's view: picture size and the digital PTZ window (top left point, zoom).
 */
class ViewParam {
	int		m_width;
	int		m_height;
	int		m_LeftTopPtX = 0;
	int		m_LeftTopPtY = 0;
	float	m_zoomRatio = 1.0f;
	boolean	m_enableDPTZ = false;

	ViewParam( int width, int height ) {
		m_width = width;
		m_height = height;
	}

	void ResetPTZParam() {
		m_LeftTopPtX = 0;
		m_LeftTopPtY = 0;
		m_zoomRatio = 1.0f;
		m_enableDPTZ = false;
	}
}
