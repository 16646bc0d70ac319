/**
 * Holds six boolean flags, all false by default, that can be cleared together, copied from another
 * instance or compared field by field.
 */
class PTZCapability
{
	boolean bPan = false;
	boolean bTilt = false;
	boolean bZoom = false;
	boolean bFocus = false;
	boolean bPreset = false;
	boolean bHome = false;
	
	public void ResetToDefault()
	{
		bPan = false;
		bTilt = false;
		bZoom = false;
		bFocus = false;
		bPreset = false;
		bHome = false;
	}
	
	public void Assign(PTZCapability ptzCap)
	{
		// A null source leaves every flag unchanged.
		if (ptzCap == null)
			return;
		
		bPan = ptzCap.bPan;
		bTilt = ptzCap.bTilt;
		bZoom = ptzCap.bZoom;
		bFocus = ptzCap.bFocus;
		bPreset = ptzCap.bPreset;		
		bHome = ptzCap.bHome;
	}
	
	public boolean IsEqual(PTZCapability ptzCap)
	{
		if (ptzCap == null)
			return false;
		
		// The non-short-circuit ORs test all six flags. The result is true only when every flag
		// matches. For example, if only bZoom differs, the OR is true and the method returns
		// false.
		return !((bPan != ptzCap.bPan) | (bTilt != ptzCap.bTilt) | (bZoom != ptzCap.bZoom) | (bFocus != ptzCap.bFocus) 
				| (bPreset != ptzCap.bPreset) | (bHome != ptzCap.bHome));
	}
}
