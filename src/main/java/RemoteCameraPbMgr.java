/*
 * Holds remote camera entries in insertion order; GetCamName returns the name stored with a
 * central ID until ClearAllRemoteCam empties the list.
 */
import java.util.ArrayList;
import java.util.List;

class RemoteCameraPbMgr
{
	List<RemoteCameraPb> m_camList = new ArrayList<RemoteCameraPb>();

	public void AddRemoteCam(int centralID, String camName)
	{
		m_camList.add(new RemoteCameraPb(centralID, camName));
	}

	public String GetCamName(int centralID)
	{
		// Linear scan, so with duplicate IDs the first entry added wins.
		for (int i = 0; i < m_camList.size(); i++)
		{
			if (m_camList.get(i).m_centralID == centralID)
			{
				return m_camList.get(i).m_camName;
			}
		}

		return "";
	}

	public void ClearAllRemoteCam()
	{
		m_camList.clear();
	}
}
