/**
 * Converts planar YV12 video frames into packed ARGB pixels, and maps language identifiers to
 * three-letter codes. One lazily created instance builds four 256-entry tables of chroma terms
 * once, so each pixel needs only lookups, additions and clamping. YV12ToRGB reads a luma byte and
 * the two shared chroma bytes for each pixel, adds the table terms and packs the result through
 * ByteToInt. MapLanguageString is static and uses none of the shared state.
 */
public class NuUtil
{	
	private static NuUtil m_Instance = null;
	/**
	 * Lookup tables indexed by a chroma byte 0..255, each holding a coefficient times (value -
	 * 128), truncated toward zero; RV and GV are indexed by V, GU and BU by U.
	 */
	private int[] bufRV = null;
	private int[] bufGV = null;
	private int[] bufGU = null;
	private int[] bufBU = null;
	
	private NuUtil()
	{
		bufRV = new int [256];
		bufGU = new int [256];
		bufGV = new int [256];
		bufBU = new int [256];
			
		for(int i = 0; i < 256; i++)
		{				
			// The int cast truncates toward zero: entry 255 gives (int)(1.403*127) = 178, and
			// entry 0 gives (int)(-179.584) = -179.
			bufRV[i] = (int)(1.403 * (i-128));
			bufGU[i] = (int)(-0.344 * (i-128));
			bufGV[i] = (int)(-0.714 * (i-128));
			bufBU[i] = (int)(1.773 * (i-128));
		}
	}
	
	/**
	 * Synchronized so two threads that both find the field null cannot each build an instance;
	 * every caller then shares the same tables.
	 */
	synchronized public static NuUtil GetInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new NuUtil();
		}

		return m_Instance;
	}	
	
	/**
	 * Places 0xFF as alpha above the three bytes, so bytes 0x12, 0x34, 0x56 give 0xFF123456.
	 */
	public int ByteToInt(byte byte1, byte byte2, byte byte3)
	{
	    // byte1 is the high byte, byte2 is the in-middle byte...
	    int ret = 255; //establish the ret as the alpha-value

	    // MUST MASK THE BYTE WITH &FF
	    // so the sign extension of the byte does not spill into the higher bits
	    
	    ret = ( ret<<8 | (byte1&0xFF) );
	    ret = ( ret<<8 | (byte2&0xFF) );
	    ret = ( ret<<8 | (byte3&0xFF) );
	 
	    return ret;
	}


	/**
	 * srcBuf must hold width*height luma bytes followed by a V plane and then a U plane, each
	 * width*height/4 bytes, and destBuf needs width*height entries; bFlip writes source rows
	 * bottom-up.
	 */
	public void YV12ToRGB(byte[] srcBuf, int width, int height, int[] destBuf, boolean bFlip) 
	{
        final int nY = height * width;
        // Offset of the U plane, past the luma plane and the quarter-size V plane; a 4x2 frame
        // gives nY = 8 and nYV = 10.
        final int nYV = height * width + height*width/4;

        int i1 = 0, i2 = 0, i3 = 0; // source, destination and chroma array pointers
        
        for (int i = 0; i < height; i++) 
        {
        	for (int j = 0; j < width; j++)
        	{
	        	// One chroma sample covers each 2x2 pixel block in a plane width/2 wide; for width
	        	// 4, pixel row 3, column 3 reads chroma index 1*2+1 = 3.
	        	i3 = i/2*(width/2)+j/2;
        			        		
        		int Y = srcBuf[i1] & 0xff;
        		int V = srcBuf[nY+i3] & 0xff;
        		int U = srcBuf[nYV+i3] & 0xff;
        		
        		int R = (Y + bufRV[V]);
				int G = (Y + bufGV[V] + bufGU[U]);
				int B = (Y + bufBU[U]);
				
				// Clamping must come before the byte cast, which would otherwise wrap values
				// outside 0..255; for example Y = 200 with V = 255 gives 378, clamped to 255.
				if (R > 255) R = 255;
				if (G > 255) G = 255;
				if (B > 255) B = 255;
				if (R < 0) R = 0;
				if (G < 0) G = 0;
				if (B < 0) B = 0;
				
				if (bFlip)
					i2 = (height-i-1)*width+j;
				else
					i2 = i*width+j;
												
        		destBuf[i2] =  ByteToInt((byte)R, (byte)G, (byte)B);
        		// The luma plane is row-major without padding, so the source index advances once
        		// per pixel whatever the flip setting.
        		i1++;
        	}
        }        
	}
	
	/**
	 * zh_tw and zh_cn match in any case, and every other name matches only in exact case, so "FR"
	 * falls through to "ENG". Both "pt_BR" and "pt" give "PTG". A null argument throws
	 * NullPointerException at the first comparison.
	 */
	static public String MapLanguageString(String strLanguage)
	{
		if (0 == strLanguage.compareToIgnoreCase("zh_tw"))
		{
			return "CHT";
		}
		else if (0 == strLanguage.compareToIgnoreCase("zh_cn"))
		{
			return "CHS";
		}
		else if (0 == strLanguage.compareTo("czech") || 0 == strLanguage.compareTo("cs"))
		{
			return "CSY";
		}		
		else if (0 == strLanguage.compareTo("french") || 0 == strLanguage.compareTo("fr"))
		{
			return "FRA";
		}
		else if (0 == strLanguage.compareTo("german") || 0 == strLanguage.compareTo("de"))
		{
			return "DEU";
		}
		else if (0 == strLanguage.compareTo("italian") || 0 == strLanguage.compareTo("it"))
		{
			return "ITA";
		}
		else if (0 == strLanguage.compareTo("japan") || 0 == strLanguage.compareTo("ja"))
		{
			return "JPN";
		}
		else if (0 == strLanguage.compareTo("russian") || 0 == strLanguage.compareTo("ru"))
		{
			return "RUS";
		}
		else if (0 == strLanguage.compareTo("spanish") || 0 == strLanguage.compareTo("es"))
		{
			return "ESP";
		}
		else if (0 == strLanguage.compareTo("korean") || 0 == strLanguage.compareTo("ko"))
		{
			return "KOR";
		}
		else if (0 == strLanguage.compareTo("polish") || 0 == strLanguage.compareTo("pl"))
		{
			return "PLK";
		}
		else if (0 == strLanguage.compareTo("portuguese_brasil") || 0 == strLanguage.compareTo("pt_BR"))
		{
			return "PTG";
		}
		else if (0 == strLanguage.compareTo("swedish") || 0 == strLanguage.compareTo("sv"))
		{
			return "SWE";
		}
		else if (0 == strLanguage.compareTo("nederlands") || 0 == strLanguage.compareTo("nl"))
		{
			return "NLD";
		}
		else if (0 == strLanguage.compareTo("finland") || 0 == strLanguage.compareTo("fi"))
		{
			return "FIN";
		}
		else if (0 == strLanguage.compareTo("hungary") || 0 == strLanguage.compareTo("hu"))
		{
			return "HUN";
		}
		else if (0 == strLanguage.compareTo("pt"))
		{
			return "PTG";
		}
		else if (0 == strLanguage.compareTo("da"))
		{
			return "DAN";
		}
		else if (0 == strLanguage.compareTo("el"))
		{
			return "ELL";
		}
		else if (0 == strLanguage.compareTo("hr"))
		{
			return "HRV";
		}
		else if (0 == strLanguage.compareTo("no"))
		{
			return "NOR";
		}
		else if (0 == strLanguage.compareTo("ro"))
		{
			return "ROM";
		}
		else if (0 == strLanguage.compareTo("sl"))
		{
			return "SLV";
		}
		else if (0 == strLanguage.compareTo("en"))
		{
			return "ENG";
		}
		else if (0 == strLanguage.compareTo("serbian_latin"))
		{
			return "SRL";		
		}
		
		return "ENG";
	}

}
