/*
 * Receives per-channel YV12 video frames and PCM audio, keeps the latest frame of each of up to
 * nine channels under a per-channel lock, and on each timer tick converts the selected channel's
 * frame to RGB and hands it to the applet for drawing, along with the digital pan/zoom crop
 * rectangle. Audio is played only for the selected channel, through a Java Sound line that is
 * reopened whenever the incoming format changes. The zoom and move methods edit the selected
 * channel's ViewParam and then clamp its top-left corner with AdjustTopLeft. The inner snapshot
 * provider captures the current frame, an OSD string and the zoom crop as insets, and saves images
 * as BGR bytes through the client.
 */
import galdabex.ISnapShotProvider;

import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class NuPreview extends TimerTask implements VideoListener {

	public static final int			MAX_CHANNEL_NUMBER		= 9;	// 支持最多的通道数量

	/**
	 * One lock object per channel guards that channel's m_imageBuf entry and OSD flag; the array
	 * is static and is refilled by each constructor.
	 */
	private static Object[] 		bufLock					= new Object[ MAX_CHANNEL_NUMBER ];
	/**
	 * Set when a complete frame arrives and cleared by ClearFrameBuffer; run passes it to
	 * onImageDraw.
	 */
	private boolean[] 				m_bImageDrawOSD			= new boolean[ MAX_CHANNEL_NUMBER ];
	private SourceDataLine			m_audioSourceLine		= null;
	private LVApplet				m_Applet				= null;
	/**
	 * Count of allocated channels; AllocAvailableChannel hands out indices 0 to 8 in order.
	 */
	private int						m_numCh					= 0;	// 当前显示的通道数量
	/**
	 * -1 means no channel is selected, and run and the zoom/move methods then do nothing.
	 */
	private int						m_selectChIndex			= -1;
	private ViewParam[]				m_viewParam				= new ViewParam[ MAX_CHANNEL_NUMBER ];
	private int						m_destImageWidth		= 0;	// 目标图像的尺寸
	private int						m_destImageHeight		= 0;

	// 解码YV12格式数据缓冲区
	private NuImageBuffer[]         m_imageBuf 				= new NuImageBuffer[ MAX_CHANNEL_NUMBER ];
	/**
	 * Lookup tables indexed by a chroma byte 0-255 and centered on 128, so each conversion costs
	 * one array read instead of a float multiply.
	 */
	private int[]		     		bufRV		     		= null;	// YV12转RGB缓冲区
	private int[]		     		bufGV		     		= null;
	private int[]		     		bufGU		     		= null;
	private int[]		     		bufBU		     		= null;
	
	private boolean					m_bPaused				= false;
	
	public NuPreview( int width, int height, LVApplet parent ) {
		for ( int i = 0; i < MAX_CHANNEL_NUMBER; i++ ) {
			m_bImageDrawOSD[ i ]	= false;
			bufLock[ i ] = new Object();
			m_viewParam[ i ] 		= new ViewParam( width, height );	
			// Width and height are assigned on every pass of the loop but hold the same values
			// each time.
			m_destImageWidth		= width;
			m_destImageHeight		= height;
			m_imageBuf[ i ]         = new NuImageBuffer( null, width, height );
		}
		
		bufRV	     		= new int[256];		// YV12转RGB缓冲区
		bufGU		     	= new int[256];
		bufGV		     	= new int[256];
		bufBU		     	= new int[256];
		
		for ( int i = 0; i < 256; i++ ) {
			// The cast truncates toward zero, e.g. for i=0 1.403*-128 = -179.584 gives -179, and
			// for i=228 it gives 140.
			bufRV[ i ] = ( int )( 1.403 * ( i - 128 ) );
			bufGU[ i ] = ( int )( -0.344 * ( i - 128 ) );
			bufGV[ i ] = ( int )( -0.714 * ( i - 128 ) );
			bufBU[ i ] = ( int )( 1.773 * ( i - 128 ) );
		}

		m_Applet = parent;	
	}
	
	public void pause( boolean bPause ) {
		m_bPaused = bPause;
	}
	
	@Override
	public void run() {
		
		if ( m_bPaused ) return;

		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex != -1 ) {
			int[] intBuffer = null;

			int imageWidth, imageHeight;
			
			// The lock is held while reading the size and converting, so onImageArrival cannot
			// replace the buffer partway through.
			synchronized ( bufLock[ selectChIndex ] ) {
				imageWidth = m_imageBuf[ selectChIndex == -1 ? 0 : selectChIndex ].GetWidth();
				imageHeight = m_imageBuf[ selectChIndex == -1 ? 0 : selectChIndex ].GetHeight();
				
				intBuffer  = new int[ imageWidth * imageHeight ];
				
				if ( !m_imageBuf[ selectChIndex ].IsBufferNull() ) {
					byte[] srcBuf = m_imageBuf[ selectChIndex ].GetBuffer();
					YV12ToRGB( srcBuf, imageWidth, imageHeight, intBuffer, false );
				}
				else {
					// With the default ARGB model, Integer.MIN_VALUE is alpha 0x80 with black RGB,
					// so a channel with no frame draws as half-transparent black.
					Arrays.fill( intBuffer, Integer.MIN_VALUE );
				}
			}
			
			// Built outside the lock because intBuffer is a fresh array owned by this call.
			MemoryImageSource imageSourceBuffer = new MemoryImageSource( imageWidth, imageHeight, intBuffer, 0, imageWidth );
			
			if ( selectChIndex != -1 ) {
				ViewParam	viewParam = m_viewParam[ selectChIndex ];
				
				// When the frame size changes, the top-left corner is rescaled in proportion, e.g.
				// a left of 160 at width 640 becomes 80 at width 320.
				if ( viewParam.m_width != imageWidth || viewParam.m_height != imageHeight ) {
					if ( imageWidth != 0 && imageHeight != 0 ) {
						viewParam.m_LeftTopPtX = ( int )( ( float )viewParam.m_LeftTopPtX * imageWidth / viewParam.m_width );
						viewParam.m_LeftTopPtY = ( int )( ( float )viewParam.m_LeftTopPtY * imageHeight / viewParam.m_height );
					}
					
					viewParam.m_width = imageWidth;
					viewParam.m_height = imageHeight;
				}

				// Source crop size shown at this zoom, e.g. 640 / 2.0 = 320.
				int srcWidth = ( int)( imageWidth / viewParam.m_zoomRatio );
				int srcHeight = ( int)( imageHeight / viewParam.m_zoomRatio );

				m_Applet.onImageDraw( imageSourceBuffer
									, viewParam.m_LeftTopPtX, viewParam.m_LeftTopPtY, srcWidth, srcHeight
									, m_bImageDrawOSD[ selectChIndex ], selectChIndex );
			}
			else {
				m_Applet.onImageDraw( imageSourceBuffer, 0, 0, imageWidth, imageHeight, false, -1 );
			}
		}
	}
	
	
	/**
	 * Packs the bytes as 0xFFRRGGBB with full alpha, e.g. 0x12, 0x34, 0x56 gives 0xFF123456; the
	 * masks undo sign extension of bytes above 127.
	 */
	public int   ByteToInt( byte byte1, byte byte2, byte byte3 ){
		int ret=255;
		ret = ret << 8 | (byte1 & 0xff);
		ret = ret << 8 | (byte2 & 0xff);
		ret = ret << 8 | (byte3 & 0xff);
		return ret;
	}

	/**
	 * YV12转RGB；bFlip为false时destBuf的第一个像素是左上角的，为true时上下翻转。
	 */
	public void YV12ToRGB( byte[] srcBuf, int width, int height, int[] destBuf, boolean bFlip ) {
		int Y, U, V;
		// Plane layout is a w*h luma plane, then a w*h/4 plane read as V, then one read as U; for
		// 4x4 these start at 0, 16 and 20.
		int nY = height * width;
		int nYV = height * width + height * width / 4;
		int i1 = 0, i2 = 0;
		int i3 = 0;

		int R, G, B;
		for ( int i = 0; i < height; i++ ) {
			for ( int j = 0; j < width; j++ ) {
				// Index into a quarter-size chroma plane, where each 2x2 pixel block shares one
				// sample; e.g. width 4, row 2, column 3 gives 1*2+1 = 3.
				i3 = ( i / 2 ) * ( width / 2 ) + j / 2;
				Y = srcBuf[ i1 ] & 0xff;
				V = srcBuf[ nY + i3 ] & 0xff;
				U = srcBuf[ nYV + i3 ] & 0xff;
				
				// Full-range conversion R = Y + 1.403(V-128), G = Y - 0.714(V-128) - 0.344(U-128),
				// B = Y + 1.773(U-128).
				R = Y + bufRV[ V ];
				G = Y + bufGV[ V ] + bufGU[ U ];
				B = Y + bufBU[ U ];
				
				// The sums can leave 0-255, e.g. Y=250 with V=228 gives R=390, so each channel is
				// clamped.
				if ( R > 255 ) R = 255;
				if ( G > 255 ) G = 255;
				if ( B > 255 ) B = 255;
				if ( R < 0 ) R = 0;
				if ( G < 0 ) G = 0;
				if ( B < 0 ) B = 0;
				
				// Flipping only changes the destination row; the source is always read top to
				// bottom.
				if ( bFlip )
					i2 = ( height - i - 1 ) * width + j;
				else
					i2 = i * width + j;

				destBuf[ i2 ] = ( ByteToInt( ( byte )R, ( byte )G, ( byte )B ) );
				// The luma index advances one byte per pixel, since the Y plane is read in raster
				// order.
				i1++;
			}
		}
	}

	@Override
	public void onImageArrival( byte[] buffer, int length, int width, int height, int chIndex ) {

		// Out-of-range channel indices are ignored so the per-channel arrays are never overrun.
		if ( chIndex <= -1 || chIndex >= MAX_CHANNEL_NUMBER ) return;
		
		// Frames too short for their stated size are dropped, so YV12ToRGB never reads past the
		// end of the buffer.
		if ( !isFrameComplete( buffer, width, height ) ) return;
		
		synchronized ( bufLock[ chIndex ] ) {
			m_bImageDrawOSD[ chIndex ] = true;
			m_imageBuf[ chIndex ].SetValue( buffer, width, height );
		}
	}

	
	@Override
	public void onSoundArrival( byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int chIndex ) {
		
		// Only the selected channel's audio is played; chunks from other channels are dropped.
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex != chIndex ) return;
		
		try {
			// The line is reopened when none exists yet or when its sample rate, sample size or
			// channel count differs from this chunk's.
			if ( m_audioSourceLine == null
			  || ( m_audioSourceLine != null
			    && ( m_audioSourceLine.getFormat().getSampleRate() != samplesPerSec
			      || m_audioSourceLine.getFormat().getSampleSizeInBits() != bitsPerSample  
			      || m_audioSourceLine.getFormat().getChannels() != channels )  ) ) {
				
				if ( m_audioSourceLine != null ) m_audioSourceLine.close();
				
				// Signed, little-endian PCM in the chunk's own format.
				AudioFormat audioFormat = new AudioFormat( samplesPerSec, bitsPerSample, channels, true, false );  
		        
				DataLine.Info info = new DataLine.Info( SourceDataLine.class, audioFormat );
				
				m_audioSourceLine = (SourceDataLine)AudioSystem.getLine( info );
				m_audioSourceLine.open( audioFormat );
				
				m_audioSourceLine.start();
			}
			
			// SourceDataLine.write blocks until the whole chunk fits in the line's buffer.
			m_audioSourceLine.write( buffer, 0, length );
			
		} catch( Exception err ) {
			// Any failure is printed and that chunk is lost; the next chunk tries again.
			System.out.println( err.getMessage() );
		}
	}

	/**
	 * YV12数据长度是否覆盖width*height图像
	 */
	private static boolean isFrameComplete( byte[] buffer, int width, int height ) {
		if ( buffer == null || width <= 0 || height <= 0 ) return false;
		long size = ( long )width * height;
		// Index of the last chroma byte YV12ToRGB reads, the U plane offset plus the bottom-right
		// pixel's chroma index, computed in long to avoid overflow; for 4x4 it is 16+4+2+1 = 23,
		// so at least 24 bytes are needed.
		long lastIndex = size + size / 4 + ( long )( ( height - 1 ) / 2 ) * ( width / 2 ) + ( width - 1 ) / 2;
		return lastIndex < buffer.length;
	}

	@Override
	public void onVideoDisconnect( int chIndex ) {
		ClearFrameBuffer( chIndex );
	}

	public void ClearFrameBuffer( int chIndex ) {

		if ( chIndex <= -1 || chIndex >= MAX_CHANNEL_NUMBER ) return;
		
		synchronized ( bufLock[ chIndex ] ) {
			// Buffer and OSD flag are cleared together under the lock so run never sees one
			// without the other.
			m_imageBuf[ chIndex ].m_buffer = null;
			m_bImageDrawOSD[ chIndex ] = false;	
		}
	}

	/**
	 * 是否还有现实通道
	 */
	@Override
	public boolean HasEmptyChannel() {
		if ( m_numCh < MAX_CHANNEL_NUMBER ) return true;	
		return false;
	}

	/**
	 * 分配一个可用通道，没有时返回-1
	 */
	@Override
	public int AllocAvailableChannel() {
		if ( m_numCh < MAX_CHANNEL_NUMBER ) {
			// Post-increment returns the current count and then bumps it, so the first call
			// returns 0.
			return m_numCh++;
		}
		
		return -1;
	}
	
	@Override
	public void ClearAllChannels() {
		// Only the allocation count is reset; frame buffers and view parameters are kept.
		m_numCh	= 0;
	}

	public int GetSelectChIndex() { return m_selectChIndex; } 
	
	public void SetSelectChIndex( int chIndex ) {
		// Accepts -1 (no selection) through 8; other values leave the selection unchanged.
		if ( chIndex > -2 && chIndex < MAX_CHANNEL_NUMBER ) {
			m_selectChIndex = chIndex;
		}	
	}

	/**
	 * 开启关闭
	 */
	public void EnableDigitalPTZ( boolean bEnable ) {
		
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex == -1 ) return;
		
		m_viewParam[ selectChIndex ].m_enableDPTZ = bEnable;
	}
	
	public boolean IsEnableDigitalPTZ() {
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex != -1 ) {
			return m_viewParam[ selectChIndex ].m_enableDPTZ;
		}

		return false;
	}
	
	/**
	 * 复位
	 */
	public void ResetDigitalPTZ() {
		
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex == -1 ) return;
		
		ViewParam viewParam = m_viewParam[ selectChIndex ];
		viewParam.ResetPTZParam(); 
	}
	
	/**
	 * 倍率 
	 */
	public float GetZoomRatio() {
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex != -1 ) {
			return m_viewParam[ selectChIndex ].m_zoomRatio;
		}

		// 1.0 when nothing is selected, meaning unzoomed.
		return 1.0f;
	}

	public void ZoomIn( float dZoom ) {	
		
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex == -1 ) return;
		
		// Factors of 1 or less are rejected because they would not zoom in; ZoomOut divides by its
		// factor for the same reason.
		if ( dZoom <= 1.0f ) return; 
		
		ViewParam viewParam = m_viewParam[ selectChIndex ];
		
		// Zoom is capped at 8x.
		if ( viewParam.m_zoomRatio < 8.0f ) {
			float zoomPre = viewParam.m_zoomRatio; 
			
			viewParam.m_zoomRatio *= dZoom; 
			if ( viewParam.m_zoomRatio > 8.0f ) {	
				viewParam.m_zoomRatio = 8.0f; 
			}
			
			float zoom = viewParam.m_zoomRatio;
            // Moves the corner by half the shrink of the visible window to keep the view centered,
            // e.g. width 640 from 1x to 2x gives (640-320)/2 = 160.
            int diffX = ( int )( ( viewParam.m_width / zoomPre - viewParam.m_width / zoom ) / 2.0f + 0.5 );
            int diffY = ( int )( ( viewParam.m_height / zoomPre - viewParam.m_height / zoom ) / 2.0f + 0.5 );
            
            viewParam.m_LeftTopPtX += diffX;
            viewParam.m_LeftTopPtY += diffY;

            AdjustTopLeft( m_selectChIndex );
		}
	}	
	
	public void ZoomOut( float dZoom ) {
		
		int selectChIndex = GetSelectChIndex();
		
		if ( m_selectChIndex == -1 ) return;
		
		if ( dZoom <= 1.0f ) return; 
		
		ViewParam viewParam = m_viewParam[ selectChIndex ];
							
		if ( viewParam.m_zoomRatio > 1.0f ) {
			float zoomPre = viewParam.m_zoomRatio;
			
			viewParam.m_zoomRatio /= dZoom; 
			if ( viewParam.m_zoomRatio < 1.0f ) { 
				viewParam.m_zoomRatio = 1.0f;
			}
			
			float zoom = viewParam.m_zoomRatio;
            // Here the shrink is negative and the corner moves left/up; e.g. width 640 from 2x to
            // 1x gives (320-640)/2 + 0.5 = -159.5, truncated to -159.
            int diffX = ( int )( ( viewParam.m_width / zoomPre - viewParam.m_width / zoom ) / 2.0f + 0.5 );
            int diffY = ( int )( ( viewParam.m_height / zoomPre - viewParam.m_height / zoom ) / 2.0f + 0.5 );
            
            viewParam.m_LeftTopPtX += diffX;
            viewParam.m_LeftTopPtY += diffY;

			// Zooming out near an edge can push the corner outside the image, so it is clamped.
			AdjustTopLeft( selectChIndex );
		}
	}

	void MoveTopLeft( int x, int y ) {
		
		int selectChIndex = GetSelectChIndex();

		if ( selectChIndex == -1 ) return;
		
		ViewParam viewParam = m_viewParam[ selectChIndex ];
		
		float zoom = viewParam.m_zoomRatio;
		// Display pixels per source pixel, including zoom; e.g. display 1280, frame 640 at 2x
		// gives 4, so a 10-pixel drag moves 2.5+0.5, truncated to 3.
		float zoomX = ( float )m_destImageWidth / viewParam.m_width * zoom;
		float zoomY = ( float )m_destImageHeight / viewParam.m_height * zoom;

		int iMoveX = ( int )( x / zoomX + 0.5f );
    	int iMoveY = ( int )( y / zoomY + 0.5f );

    	// A small nonzero drag that rounds to zero still moves one source pixel in its direction.
    	if ( 0 == iMoveX && 0 != x ) {
    		if ( x > 0 )
    			iMoveX = 1;
    		else
    			iMoveX = -1;
    	}
    	
    	if ( 0 == iMoveY && 0 != y ) {
    		if ( y > 0 )
    			iMoveY = 1;
    		else
    			iMoveY = -1;
    	}
    	
    	viewParam.m_LeftTopPtX += iMoveX;
    	viewParam.m_LeftTopPtY += iMoveY;
		
    	AdjustTopLeft( selectChIndex );
	}
	
	void MoveTopLeftTo( int x, int y ) {
		
		int selectChIndex = GetSelectChIndex();
		
		if ( selectChIndex == -1 ) return;
		
		ViewParam viewParam = m_viewParam[ selectChIndex ];
		// No zoom factor here, because x and y are absolute positions on the unzoomed display
		// mapped to frame coordinates.
		float zoomX = ( float )m_destImageWidth / viewParam.m_width;
		float zoomY = ( float )m_destImageHeight / viewParam.m_height;

		viewParam.m_LeftTopPtX = ( int )( x / zoomX + 0.5f ); 
		viewParam.m_LeftTopPtY = ( int )( y / zoomY + 0.5f );
		
		AdjustTopLeft( selectChIndex );
	}

	/**
	 * 调整位置
	 */
	void AdjustTopLeft( int chIndex ) {

		if ( chIndex <= -1 || chIndex >= MAX_CHANNEL_NUMBER ) return;
		
		ViewParam viewParam = m_viewParam[ chIndex ];
		// Skipped until a frame size is known.
		if ( viewParam.m_width <= 0 || viewParam.m_height <= 0 ) return;
		
		float zoom = viewParam.m_zoomRatio;
		// Largest corner that keeps the crop inside the frame, e.g. 640 - 640/2 = 320.
		int LeftMax = viewParam.m_width - ( int )( viewParam.m_width / zoom );
		int TopMax = viewParam.m_height - ( int )( viewParam.m_height / zoom );
		
		if ( viewParam.m_LeftTopPtX < 0 ) viewParam.m_LeftTopPtX = 0;
		else if ( viewParam.m_LeftTopPtX > LeftMax ) viewParam.m_LeftTopPtX = LeftMax;

		if ( viewParam.m_LeftTopPtY < 0 ) viewParam.m_LeftTopPtY = 0;
		else if ( viewParam.m_LeftTopPtY > TopMax ) viewParam.m_LeftTopPtY = TopMax;
	}
	
	/**
	 * 图像的BGR数据（SDK保存快照的格式）；取不到像素时返回null
	 */
	static byte[] ImageToBGR( Image img ) throws InterruptedException {
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		int[] pixels = new int[width * height];
	    // grabPixels blocks until the pixels are delivered in the default RGB model or the grab
	    // stops.
	    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
		pg.grabPixels();

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
			return null;

	    // Three bytes per pixel in B, G, R order, e.g. 0xFF123456 becomes 0x56, 0x34, 0x12.
	    byte[]  aBytePixels = new byte[3 * pixels.length];
	    for (int i=0; i < pixels.length; ++i){
	        aBytePixels[i*3 + 2] = (byte)( (pixels[i] & 0x00FF0000) >> 16 );
	        aBytePixels[i*3 + 1] = (byte)( (pixels[i] & 0x0000FF00) >> 8 );
	        aBytePixels[i*3] = (byte)( pixels[i] & 0x000000FF);
	    }
	    return aBytePixels;
	}
	
	/**
	 * Snapshot data is captured at construction; updateData refreshes it from the current
	 * selection.
	 */
	class SnapShotMgr implements ISnapShotProvider {
		String m_strOSD = "";
		Insets m_insets = null;
		Image m_imageOriginal = null;
		
		public SnapShotMgr() {			
			this.updateData();
		}
		
        public void updateData() {
        	// With no selection, a blank image the size of the applet is created once and reused.
        	if ( m_selectChIndex < 0 ) {
        		if ( null == m_imageOriginal ) {
        			m_imageOriginal = m_Applet.createImage( m_Applet.getWidth(), m_Applet.getHeight() );
        			m_imageOriginal.getGraphics().clearRect(0, 0, m_Applet.getWidth(), m_Applet.getHeight());
        		}
        		return;
        	}
            	
        	int imageWidth;
        	int imageHeight;
        	int[] intBuffer;
        	
        	synchronized (bufLock[ m_selectChIndex ])
        	{
        		imageWidth = m_imageBuf[ m_selectChIndex ].GetWidth();
                imageHeight = m_imageBuf[ m_selectChIndex ].GetHeight();
                intBuffer      = new int[imageWidth * imageHeight];

        		byte[] srcBuf = m_imageBuf[ m_selectChIndex ].GetBuffer();
            	// Without a frame, intBuffer stays all zeros, which is fully transparent in the
            	// default model.
            	if (srcBuf != null)
            		YV12ToRGB(srcBuf, imageWidth, imageHeight, intBuffer, false);
            	// OSD text is the locale's date-time, a space, then the camera name.
            	m_strOSD = SimpleDateFormat.getDateTimeInstance().format( new Date() ) + " " + m_Applet.m_LiveviewClient.GetCameraName(m_selectChIndex);
        	}
        	
            MemoryImageSource imageSourceBuffer = new MemoryImageSource(imageWidth, imageHeight, intBuffer, 0, imageWidth);
            
            m_imageOriginal = m_Applet.createImage( imageSourceBuffer );
        	
        	int selectedWidth = ( int)( imageWidth / m_viewParam[m_selectChIndex].m_zoomRatio );
            int selectedHeight = ( int)( imageHeight / m_viewParam[m_selectChIndex].m_zoomRatio );

            int left = m_viewParam[m_selectChIndex].m_LeftTopPtX;
            int top = m_viewParam[m_selectChIndex].m_LeftTopPtY;
            
            // Insets are the margins outside the zoom crop, e.g. 640x480 at 2x with corner
            // (160,120) gives 120, 160, 120, 160.
            m_insets = new Insets( top, left, imageHeight - top - selectedHeight, imageWidth - left - selectedWidth );
        	
            return;
        }
        
        @Override
        public String getCameraInfo() {
        	if ( m_selectChIndex < 0 )
        		return "";
        	
        	// The name gets a trailing space.
        	return m_Applet.m_LiveviewClient.GetCameraName(m_selectChIndex) + ' ';
        }

		@Override
		public Image getImage() {
            return m_imageOriginal;
		}

		@Override
		public String getOSD() {
			return m_strOSD;
		}

		@Override
		public Insets getDigitalPTZInsets() {
			return m_insets;
		}

		@Override
		public int saveImage(String filename, Image img) {
			// Starts as failed and stays so if conversion yields null or anything throws.
			int ret = NpDefine.Np_Result_FAILED;
			
		    try {
				byte[] aBytePixels = ImageToBGR(img);
				if (aBytePixels != null)
				{
					ret = m_Applet.m_LiveviewClient.SaveSnapShotImage(filename, aBytePixels, aBytePixels.length, img.getWidth(null), img.getHeight(null));
				}
				
				// The watermark is added only after the save returns 0.
				if (0 == ret) {
					ret = m_Applet.m_LiveviewClient.AddImageWaterMark( filename, Calendar.getInstance().getTime(), m_Applet.m_LiveviewClient.GetCameraName(m_selectChIndex) );
				}

		    } catch (Exception e) { ret = NpDefine.Np_Result_FAILED; }
		    
			return ret;
		}
	}
}
