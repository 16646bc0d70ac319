/**
 * Pairs a central and a local integer identifier in public fields.
 */
public class Np_ID
{	
    public int centralID;
	public int localID;
}
