/*
 * Declares a source of a camera snapshot, its OSD text, and image saving.
 */
package galdabex;

import java.awt.Image;
import java.awt.Insets;

public interface ISnapShotProvider 
{
	String getCameraInfo();
	Image getImage();
	String getOSD();
	Insets getDigitalPTZInsets();
	int saveImage( String strFileName, Image image );
}
