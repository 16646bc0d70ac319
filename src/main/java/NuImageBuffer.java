/**
 * Holds a byte array with a width and height; the constructor and SetValue replace all three
 * together by reference, and IsBufferNull tells whether the array is absent.
 */
class NuImageBuffer {
	byte[]  m_buffer = null;
	int		m_width;
	int		m_height;
	
	NuImageBuffer(byte[] buffer, int width, int height)
	{
		m_buffer = buffer;
		m_width = width;
		m_height = height;
	}
	
	public byte[] GetBuffer()
	{
		return m_buffer;
	}
	
	public int GetWidth()
	{
		return m_width;
	}
	
	public int GetHeight()
	{
		 return m_height;
	}
	
	public void SetValue(byte[] buffer, int width, int height)
	{
		m_buffer = buffer;
		m_width = width;
		m_height = height;
	}
	
	public boolean IsBufferNull()
	{
		if (m_buffer == null)
		{
			return true;
		}
		
		return false;
		
	}
};
