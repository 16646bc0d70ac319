/*
 * Shows a 24-hour timeline of per-camera recording data inside a scroll pane. A ruler is the
 * column header, a list of camera labels is the row header, and a RecordDataPanel is the scrolled
 * view; all three are built once by createGUI. Cameras, dates, visibility flags, colors and
 * selections are passed through to the data panel, while the camera labels are kept here and
 * shaded to match selections. Zooming by slider or buttons picks an hour-cell width from a fixed
 * table and pushes it to the ruler and the data panel together, so their columns stay aligned.
 */
package galdabex;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeLinePanel extends JScrollPane implements ActionListener, ChangeListener
{
	private final static int iHoursOfDay = 24;
	
	private final static int iDefaultCameraListWidth = 100;
	private final static int iDefaultHeight = 200;

	private final static int iDefaultCameraItemHeight = 20;
	private final static int iDefaultBorderWidth = 1;
	private final static int iDefaultCellSpan = 4;

	private final static Icon cameraicon = new ImageIcon(getResource("cameraicon.png"));
	
	public final static String ACTION_ZOOMOUT = "Zoom Out";
	public final static String ACTION_ZOOMIN = "Zoom In";
	
	private static final Border RaisedBevelBorder = BorderFactory.createRaisedBevelBorder();
	// Hour cell width for each zoom level (slider values 1..24): 712 / (25 - level)
	private final static float[] CELL_WIDTH_LIST = {
		(float)712/24,
		(float)712/23,
		(float)712/22,
		(float)712/21,
		(float)712/20,
		(float)712/19,
		(float)712/18,
		(float)712/17,
		(float)712/16,
		(float)712/15,
		(float)712/14,
		(float)712/13,
		(float)712/12,
		(float)712/11,
		(float)712/10,
		(float)712/9,
		(float)712/8,
		(float)712/7,
		(float)712/6,
		(float)712/5,
		(float)712/4,
		(float)712/3,
		(float)712/2,
		(float)712/1,
	};
	
	/**
	 * Starting hour-cell width in pixels; it stays in use until the slider or the zoom buttons
	 * first change it.
	 */
	private float m_iCellWidth = 48;
	/**
	 * Computed from the initial m_iCellWidth, which is declared above it and so already holds 48;
	 * every zoom replaces it.
	 */
	private Dimension m_diRulerBar = RulerBar.getReasonableSize(iHoursOfDay, m_iCellWidth, RulerBar.iMinMarginOffset); 
	
	private RulerBar m_rb = null;
	private RecordDataPanel m_rdp = null;
	
	private JPanel m_jpCameraList = null;
	private JPanel m_jpUpperLeft = null;
	
	private JLabel m_jlSelectedDate = null;
	private JSlider m_jsZoomLevel = null;
	
	public TimeLinePanel()
	{
		this(null, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	}
	
	public TimeLinePanel(Component view)
	{
		this(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	}

    public TimeLinePanel(int vsbPolicy, int hsbPolicy)
    {
        this(null, vsbPolicy, hsbPolicy);
    }

    public TimeLinePanel(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);        
        createGUI();
    }

    /**
     * Sets the shown day. The end is exactly 86,400,000 ms after the start, and the corner label
     * reads like "06/21". Any exception, such as from a null date, is caught and dropped, so the
     * call returns silently.
     */
    public void setDate(Date dt) {
    	try {
    	
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTime(dt);
	    	// Truncating to local midnight makes the range start at the beginning of the given
	    	// day, whatever time of day was passed in.
	    	calendar.set(Calendar.HOUR_OF_DAY, 0);
	    	calendar.set(Calendar.MINUTE, 0);
	    	calendar.set(Calendar.SECOND, 0);
	    	calendar.set(Calendar.MILLISECOND, 0);
	    	
	    	m_rdp.setDate(calendar.getTime(), new Date(calendar.getTime().getTime() + (iHoursOfDay * 60 * 60 * 1000)));
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
	    	m_jlSelectedDate.setText(sdf.format(calendar.getTime()));

    	} catch (Exception e) {

    	}
    }
    
    public void setVisibleRecord(boolean bVisible) {
    	m_rdp.setVisibleRecord(bVisible);
    }
    
    public void setVisibleScheduled(boolean bVisible) {
    	m_rdp.setVisibleScheduled(bVisible);
    }

    public void setVisibleEvents(boolean bVisible) {
    	m_rdp.setVisibleEvents(bVisible);
    }
    
    private static URL getResource(String strResourceName)
    {
    	return Resource.class.getResource(strResourceName);
    }
	
	/**
	 * Builds fixed springs so SpringLayout places a child at an exact pixel rectangle.
	 */
	private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height) {
		
		return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y), Spring.constant(width), Spring.constant(height));
	}
	
	/**
	 * Must run before any public method is used, since they all read the panels created here.
	 */
	private void createGUI()
	{
		m_rb = new RulerBar(0, iHoursOfDay);
		m_rb.setDisplayParameter(iHoursOfDay, m_iCellWidth, iDefaultCellSpan, RulerBar.iMinMarginOffset);
		m_rb.setPreferredSize(m_diRulerBar);
		m_rb.setBackground(Color.white);
		m_rb.setBorder(BorderFactory.createRaisedBevelBorder());
		
		m_rdp = new RecordDataPanel();
		// The data panel's height is the 200-pixel default less the ruler's height, matching the
		// camera list so their rows line up.
		m_rdp.setPreferredSize(new Dimension(m_diRulerBar.width,
				iDefaultHeight - m_diRulerBar.height));
		m_rdp.setDisplayParameter(iHoursOfDay, m_iCellWidth, 21, iDefaultCellSpan, RulerBar.iMinMarginOffset);
		m_rdp.setBackground(Color.white);
		m_rdp.setToolTipText("Tooltip On");
		
		m_jpCameraList = new JPanel();
		m_jpCameraList.setPreferredSize(new Dimension(iDefaultCameraListWidth,
				iDefaultHeight - m_diRulerBar.height));
		m_jpCameraList.setBackground(Color.white);
		m_jpCameraList.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		// Eight fixed rows by default; addCameras and removeAllCamera change the row count.
		m_jpCameraList.setLayout(new GridLayout(8, 1, 0, 0));		


		m_jlSelectedDate = new JLabel("06/21", SwingConstants.CENTER);
		
		m_jpUpperLeft = new JPanel();
		m_jpUpperLeft.setPreferredSize(new Dimension(iDefaultCameraListWidth, m_diRulerBar.height));
		m_jpUpperLeft.setBackground(Color.white);
		m_jpUpperLeft.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		m_jpUpperLeft.setLayout(new GridLayout(1, 1, 0, 0));
		m_jpUpperLeft.add(m_jlSelectedDate);
		
		JLabel jlCoverage = new JLabel(new ImageIcon(getResource("topright.png")));
		jlCoverage.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		
		JButton jbZoomOut = new JButton(new ImageIcon(getResource("zoomout.png")));
		jbZoomOut.setActionCommand(ACTION_ZOOMOUT);
		jbZoomOut.setBorder(null);
		jbZoomOut.addActionListener(this);

		JButton jbZoomIn = new JButton(new ImageIcon(getResource("zoomin.png")));
		jbZoomIn.setActionCommand(ACTION_ZOOMIN);
		jbZoomIn.setBorder(null);		
		jbZoomIn.addActionListener(this);
		
		// Range 1..24 matches the 24 entries of CELL_WIDTH_LIST, indexed as value - 1; the start
		// value 8 maps to 712/17, about 41.9 px.
		m_jsZoomLevel = new JSlider(SwingConstants.HORIZONTAL, 1, 24, 8);
		m_jsZoomLevel.setPreferredSize(new Dimension(80, 5));
		m_jsZoomLevel.addChangeListener(this);
		
		JPanel jpZoom = new JPanel();
		jpZoom.setLayout(new SpringLayout());
		jpZoom.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		// Button, slider and button sit side by side at x 0, 16 and 82, spanning 98 px in the 100
		// px wide lower-left corner.
		jpZoom.add(jbZoomOut, getSpringBounds(0, 0, 16, 15));
		jpZoom.add(m_jsZoomLevel, getSpringBounds(16, 0, 66, 15));
		jpZoom.add(jbZoomIn, getSpringBounds(82, 0, 16, 15));
		
		createHorizontalScrollBar();
		createVerticalScrollBar();
		
		getViewport().add(m_rdp);
		
		JViewport jvpColumnHeader = new JViewport();
		jvpColumnHeader.add(m_rb);
		JViewport jvpRowHeader = new JViewport();
		jvpRowHeader.add(m_jpCameraList);
		
		setColumnHeader(jvpColumnHeader);
		setRowHeader(jvpRowHeader);
		
		setCorner(JScrollPane.UPPER_LEFT_CORNER, m_jpUpperLeft);
		setCorner(JScrollPane.UPPER_RIGHT_CORNER, jlCoverage);
		setCorner(JScrollPane.LOWER_LEFT_CORNER, jpZoom);
		
		addSelectionListener(new RecordDataPanel.ISelectionListener() {
			
			@Override
			public void handleSelection(boolean[] abSelected, Date dtStart, Date dtEnd) {

				// State change CameraList
				for (int i = 0; i < m_jpCameraList.getComponentCount(); i++) {
					
					m_jpCameraList.getComponent(i).setBackground(abSelected[i] == true ? Color.lightGray : Color.white);
				}
			}
			
			@Override
			public void processChannelExceed() {

			}
		});
	}
	
	public void addSelectionListener(RecordDataPanel.ISelectionListener isl) {
		m_rdp.addSelectionListener(isl);
	}
	
	/**
	 * Adds the cameras that the data panel accepted, labelled from astrCameraName in the same
	 * order. The returned count, not acri's length, bounds the loop, so astrCameraName needs at
	 * least that many names.
	 */
	public int addCameras(CameraRecordInfo[] acri, String [] astrCameraName)
	{
		int iCameraCount = m_rdp.addCameras(acri);
		
		for (int i = 0;i < iCameraCount;i++)
		{
			JLabel jbCamera =
				new JLabel(astrCameraName[i], cameraicon, SwingConstants.LEFT);

			jbCamera.setPreferredSize(new Dimension(iDefaultCameraListWidth, iDefaultCameraItemHeight));
			jbCamera.setBackground(Color.white);
			jbCamera.setOpaque(true);
			jbCamera.setToolTipText(astrCameraName[i]);
			jbCamera.setBorder(RaisedBevelBorder);
			
			// Labels are appended after any existing ones; removeAllCamera is the only way to
			// clear them.
			m_jpCameraList.add(jbCamera);
		}
		
		// More than eight cameras in this call grows the grid. For example, 10 cameras give 10 *
		// (20 + 1) + 6 = 216 px for the list and 222 px for the data panel.
		if (iCameraCount > 8)
		{
			int iNewContentHeight = iCameraCount *
				(iDefaultCameraItemHeight + iDefaultBorderWidth) + 6;
			
			m_jpCameraList.setPreferredSize(new Dimension(iDefaultCameraListWidth, iNewContentHeight));
			
			GridLayout gl = (GridLayout)m_jpCameraList.getLayout();
			gl.setRows(iCameraCount);
			
			m_rdp.setPreferredSize(new Dimension(m_diRulerBar.width,
					iNewContentHeight + 6));
		}
		// The list changed size and content after it was shown, so it is re-laid out and redrawn.
		m_jpCameraList.updateUI();
		m_jpCameraList.repaint();

		
		return iCameraCount;
	}
	
	/**
	 * Restores the eight-row layout: 8 * 21 + 6 = 174 px for the camera list and 180 px for the
	 * data panel.
	 */
	public void removeAllCamera() {
		m_jpCameraList.removeAll();
		
		m_rdp.removeAllCamera();
		
		int iNewContentHeight =
				8 *	(iDefaultCameraItemHeight + iDefaultBorderWidth) + 6;
		
		m_jpCameraList.setPreferredSize(new Dimension(iDefaultCameraListWidth, iNewContentHeight));
		
		GridLayout gl = (GridLayout)m_jpCameraList.getLayout();
		gl.setRows(8);
		
		m_rdp.setPreferredSize(new Dimension(m_diRulerBar.width,
				iNewContentHeight + 6));
	}
	
	/**
	 * Counts the label components, i.e. cameras added since the last removeAllCamera.
	 */
	public int getCameraCount() {
		return m_jpCameraList.getComponentCount();
	}

	public Color getScheduleColor(CameraRecordInfo.ScheduleType scheduleType) {
		return m_rdp.getScheduleColor(scheduleType);
	}
	
	public void setEventColor(CameraRecordInfo.EventType eventType, Color color) {
		m_rdp.setEventColor(eventType, color);
	}

	public Color getEventColor(CameraRecordInfo.EventType eventType) {
		return m_rdp.getEventColor(eventType);
	}

	public void setEventEnabled(CameraRecordInfo.EventType eventType, boolean bEnabled) {
		m_rdp.setEventEnabled(eventType, bEnabled);
	}
	
	public boolean getEventEnabled(CameraRecordInfo.EventType eventType) {
		return m_rdp.getEventEnabled(eventType);
	}
	
	/**
	 * A null array skips the shading but is still passed to the data panel. Each index in the
	 * array must have a matching camera label.
	 */
	public void manualSelect(boolean [] abCameraSelected, Date dtStart, Date dtEnd ) {

		// State change CameraList
		for (int i = 0; abCameraSelected != null && i < abCameraSelected.length; i++) {
			
			m_jpCameraList.getComponent(i).setBackground(abCameraSelected[i] == true ? Color.lightGray : Color.white);
		}
		
		m_rdp.manualSelect(abCameraSelected, dtStart, dtEnd);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Compared by reference; this matches because the buttons were given these same string
		// constants.
		if (e.getActionCommand() == ACTION_ZOOMOUT) {
			
			// Clamped to the slider's range. setValue also fires stateChanged when the value
			// actually changes, and the lines below apply the same width again, so a press at a
			// limit still refreshes.
			m_jsZoomLevel.setValue(Math.max(1, m_jsZoomLevel.getValue()-1));
			
		} else if (e.getActionCommand() == ACTION_ZOOMIN) {

			m_jsZoomLevel.setValue(Math.min(CELL_WIDTH_LIST.length, m_jsZoomLevel.getValue()+1));
		}

		
		// For example, zooming in from 8 to 9 gives index 8, so the width is 712/16 = 44.5 px.
		m_iCellWidth = CELL_WIDTH_LIST[m_jsZoomLevel.getValue() - 1];
		m_diRulerBar = RulerBar.getReasonableSize(iHoursOfDay, m_iCellWidth, RulerBar.iMinMarginOffset);
		
		System.out.println(m_diRulerBar);
		
		m_rb.setDisplayParameter(iHoursOfDay, m_iCellWidth, iDefaultCellSpan, RulerBar.iMinMarginOffset);
		m_rb.setPreferredSize(m_diRulerBar);
		// Resizing the header viewport directly makes the ruler's new width take effect without
		// waiting for a full layout.
		getColumnHeader().setSize(m_diRulerBar);

        // Keeps the data panel's current height and changes only its width, so the camera rows are
        // not resized by zooming.
        m_rdp.setPreferredSize(new Dimension(m_diRulerBar.width, m_rdp.getHeight()));
        m_rdp.setDisplayParameter(iHoursOfDay, m_iCellWidth, 21, iDefaultCellSpan, RulerBar.iMinMarginOffset);
        getViewport().setSize(m_diRulerBar.width, m_rdp.getHeight());
        
        // Reinstalls the scroll pane's UI delegate and repaints so headers, view and scrollbars
        // pick up the new sizes.
        updateUI();
        repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {

		JSlider source = (JSlider)e.getSource();

		// Level 1 gives 712/24, about 29.7 px per hour, and level 24 gives 712 px per hour.
		m_iCellWidth = CELL_WIDTH_LIST[source.getValue() - 1];
		m_diRulerBar = RulerBar.getReasonableSize(iHoursOfDay, m_iCellWidth, RulerBar.iMinMarginOffset);
		
		m_rb.setDisplayParameter(iHoursOfDay, m_iCellWidth, iDefaultCellSpan, RulerBar.iMinMarginOffset);
		m_rb.setPreferredSize(m_diRulerBar);
		getColumnHeader().setSize(m_diRulerBar);

        m_rdp.setPreferredSize(new Dimension(m_diRulerBar.width, m_rdp.getHeight()));
        m_rdp.setDisplayParameter(iHoursOfDay, m_iCellWidth, 21, iDefaultCellSpan, RulerBar.iMinMarginOffset);
        getViewport().setSize(m_diRulerBar.width, m_rdp.getHeight());
        
        updateUI();
        repaint();		
	}
}
