/**
 * Pairs an integer central id with a camera name string.
 */
class RemoteCameraPb
{
	int m_centralID;
	String m_camName;

	RemoteCameraPb(int centralID, String camName)
	{
		m_centralID = centralID;
		m_camName = camName;
	}
}
