/*
 * Draws a timeline for a set of cameras and lets the user pick a time range on it. The horizontal
 * axis maps the displayed date range onto m_iCellCount cells, each split into sub-cells, with one
 * row of m_iCellHeight pixels per camera; DateToHPosition and HPositionToDate convert between
 * dates and x pixels. paint layers the grid, the current selection, then event ticks, schedule
 * bars and record lines, each gated by its visibility flag. A mouse press and drag build a
 * row-snapped rectangle, and the release runs processSelection, which snaps it to scheduled clips,
 * caps the selected cameras at m_iMaxChannel and notifies ISelectionListener instances;
 * manualSelect sets a clip selection directly without notifying anyone. Until addCameras supplies
 * cameras the grid has no rows.
 */
package galdabex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.JComponent;

import galdabex.CameraRecordInfo.EventInfo;
import galdabex.CameraRecordInfo.EventType;
import galdabex.CameraRecordInfo.RecordInfo;
import galdabex.CameraRecordInfo.ScheduleInfo;
import galdabex.CameraRecordInfo.ScheduleType;

public class RecordDataPanel extends JComponent {

	/**
	 * Callback used by traverseRecordList and traverseScheduledList for each clip that overlaps
	 * the displayed range; it gets the clamped start and end dates, their x pixels, the camera
	 * row, the clip's index in that camera's list, and an extra object (the Graphics when
	 * painting, null when selecting).
	 */
	private interface IProcessOnScreenClip {
		public void process(Date dtStart, Date dtEnd, int iXStart,
				int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter);
	}

	/**
	 * handleSelection is called after every mouse release with the panel's own selection array and
	 * Date fields, not copies; processChannelExceed is called first when a drag touched more
	 * camera rows than m_iMaxChannel allows.
	 */
	public interface ISelectionListener {
		void handleSelection(boolean[] abCameraSelected, Date dtStart,
				Date dtEnd);

		void processChannelExceed();
	}

	private static final Color colorFinalSubCell = new Color(15000804);

	/**
	 * Selection states; they are also the keys of m_mapSelectionColor. SELECTION_MOUSE holds while
	 * dragging, SELECTION_CLIPS after a snapped or manual selection.
	 */
	private static final int SELECTION_NONE = 0;
	private static final int SELECTION_MOUSE = 1;
	private static final int SELECTION_CLIPS = 2;
	
	private static final int iSubCellSpan = 3;
	private static final int SUBSUBCELL_THRESHOLD = 150;

	/**
	 * Dash pattern of 4 pixels on, 4 off, used for the sub-sub-cell lines.
	 */
	private static final float[] dash_table = { 4 };
	private static final BasicStroke DashedStroke = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash_table, 0);

	/**
	 * Cameras shown, one row each; the array index is the row index used by every selection array
	 * and callback.
	 */
	private CameraRecordInfo[] m_acri;

	private int m_iMargin = 8;
	private int m_iCellCount = 24;
	private float m_iCellWidth = 48;
	private int m_iCellHeight = 20;
	private int m_iCellSpan = 4;

	private float m_iSubCellWidth = 12;

	private int m_iWholeFormWidth = 1152;
	private int m_iWholeFormHeight = 0;

	private Date m_dtStartDate;
	private Date m_dtEndDate;

	/**
	 * The grid area in panel coordinates, starting at the left margin; selections are clipped to
	 * it before painting.
	 */
	private Rectangle m_rectValidArea = new Rectangle(0, 0, 0, 0);

	private int m_iSelectionType = SELECTION_NONE;

	private Point m_ptDragStarted;
	private Rectangle m_rectSelectionArea = new Rectangle(0, 0, 0, 0);

	/**
	 * Selected date range; manualSelect overwrites these objects in place, while processSelection
	 * replaces them with new ones.
	 */
	private Date m_dtSelectStart = new Date(0);
	private Date m_dtSelectEnd = new Date(0);

	/**
	 * One rectangle and one flag per camera, kept the same length as m_acri by addCameras and
	 * removeAllCamera.
	 */
	private Rectangle[] m_arectCameraSelectionRects;
	private boolean[] m_abCameraSelected;

	private Hashtable<Integer, Color> m_mapSelectionColor;

	private Vector<ISelectionListener> m_aisl = new Vector<ISelectionListener>(
			1);

	private boolean m_bShowRecord = false;
	private boolean m_bShowScheduled = false;
	private boolean m_bShowEvents = false;

	private Hashtable<ScheduleType, Color> m_mapScheduleColor;
	private Hashtable<EventType, Color> m_mapEventColor;
	private Hashtable<EventType, Boolean> m_mapEventEnabled;

	/**
	 * addCameras keeps at most m_iMaxCamera cameras, and processSelection keeps at most
	 * m_iMaxChannel selected rows.
	 */
	private int m_iMaxCamera = 64;
	private int m_iMaxChannel = 1;

	/**
	 * Defaults: 24 cells of 48 pixels, 20-pixel rows, 4 sub-cells per cell and a 5-pixel margin.
	 */
	public RecordDataPanel() {
		this(24, 48, 20, 4, 5);
	}

	public RecordDataPanel(int iCellCount, float iCellWidth, int iCellHeight,
			int iCellSpan, int iMargin) {
		// The displayed range starts now and spans 24 hours, matching the default cell count so
		// that setDate's check holds.
		m_dtStartDate = new Date();
		m_dtEndDate = new Date(m_dtStartDate.getTime() + 1000 * 60 * 60 * 24);

		// The arrays must exist before setDisplayParameter runs, since it reads m_acri.length and
		// the selection arrays.
		m_acri = new CameraRecordInfo[0];

		m_arectCameraSelectionRects = new Rectangle[0];
		m_abCameraSelected = new boolean[0];

		setDisplayParameter(iCellCount, iCellWidth, iCellHeight, iCellSpan,
				iMargin);

		initColorTable();

		setAutoscrolls(true);
	}

	private void initColorTable() {
		// selection status
		m_mapSelectionColor = new Hashtable<Integer, Color>();
		m_mapSelectionColor.put(SELECTION_NONE, Color.white);
		m_mapSelectionColor.put(SELECTION_MOUSE, Color.black);
		m_mapSelectionColor.put(SELECTION_CLIPS, new Color(85));

		// schedule type
		m_mapScheduleColor = new Hashtable<ScheduleType, Color>();
		m_mapScheduleColor.put(ScheduleType.OP_RECORD_ONLY, new Color(0xff3333));
		m_mapScheduleColor.put(ScheduleType.OP_RECORD_MOVING_ONLY, new Color(
				0xaa00));
		m_mapScheduleColor.put(ScheduleType.OP_RECORD_BOOST, new Color(
				0xaa33ff));
		m_mapScheduleColor.put(ScheduleType.OP_RECORD_ON_EVENT, new Color(
				0x3333aa));
		m_mapScheduleColor.put(ScheduleType.OP_NONE, new Color(0xff3333));
		m_mapScheduleColor.put(ScheduleType.OP_UNDEFINED, Color.lightGray);
		m_mapScheduleColor.put(ScheduleType.OP_MOTION_DETECT_ONLY, new Color(
				0xaa00));
		m_mapScheduleColor.put(ScheduleType.OP_RECORD_AND_MOTION_DETECT,
				new Color(0xaa00));

		// events color
		m_mapEventColor = new Hashtable<CameraRecordInfo.EventType, Color>();
		m_mapEventColor.put(EventType.GENERAL_MOTION, new Color(0xaa3333));
		m_mapEventColor.put(EventType.GENERAL_MOTION_DEVICE, new Color(
				0x33aa33));
		m_mapEventColor.put(EventType.FOREIGN_OBJECT, new Color(0x33aaaa));
		m_mapEventColor
				.put(EventType.MISSING_OBJECT, new Color(0xaaaa33));
		m_mapEventColor.put(EventType.LOSE_FOCUS, new Color(0x3333aa));
		m_mapEventColor.put(EventType.CAMERA_OCCLUSION, new Color(
				0xaa33aa));
		m_mapEventColor.put(EventType.SIGNAL_LOST, new Color(
				0xaaaaaa));

		// events enable disable
		m_mapEventEnabled = new Hashtable<EventType, Boolean>();
		m_mapEventEnabled.put(EventType.GENERAL_MOTION, false);
		m_mapEventEnabled.put(EventType.GENERAL_MOTION_DEVICE, false);
		m_mapEventEnabled.put(EventType.FOREIGN_OBJECT, false);
		m_mapEventEnabled
				.put(EventType.MISSING_OBJECT, false);
		m_mapEventEnabled.put(EventType.LOSE_FOCUS, false);
		m_mapEventEnabled.put(EventType.CAMERA_OCCLUSION, false);
		m_mapEventEnabled.put(EventType.SIGNAL_LOST, false);
	}

	/**
	 * Recomputes the pixel geometry; for example 48-pixel cells split into 4 give 12-pixel
	 * sub-cells, and 24 cells give a 1152-pixel form. It does not repaint.
	 */
	public void setDisplayParameter(int iCellCount, float iCellWidth,
			int iCellHeight, int iCellSpan, int iMargin) {
		m_iCellCount = iCellCount;
		m_iCellWidth = iCellWidth;
		m_iCellHeight = iCellHeight;
		m_iCellSpan = iCellSpan;
		m_iSubCellWidth = iCellWidth / iCellSpan;
		m_iMargin = iMargin;

		m_iWholeFormWidth = (int) (iCellCount * iCellWidth);
		m_iWholeFormHeight = m_acri.length * m_iCellHeight;

		m_rectValidArea.setBounds(m_iMargin, 0, m_iWholeFormWidth,
				m_iWholeFormHeight);

		// The pixel scale changed, so any clip selection is re-projected from its stored dates
		// onto the new x positions.
		if (m_iSelectionType == SELECTION_CLIPS) {
			int iXStart = DateToHPosition(m_dtSelectStart);
			int iWidth = DateToHPosition(m_dtSelectEnd) - iXStart + 1;
			for (int i = 0; i < m_arectCameraSelectionRects.length; i++) {
				if (m_abCameraSelected[i]) {
					m_arectCameraSelectionRects[i].x = iXStart;
					m_arectCameraSelectionRects[i].width = iWidth;
					m_abCameraSelected[i] = true;
				}
			}
		}
	}

	/**
	 * Only accepts a range exactly m_iCellCount hours long, so that one cell is one hour; with 24
	 * cells the span must be 86,400,000 ms.
	 */
	public void setDate(Date dtStart, Date dtEnd) throws DataFormatException {
		if (!dtEnd.before(dtStart)
				&& dtEnd.getTime() - dtStart.getTime() == m_iCellCount * 60
						* 60 * 1000) {
			m_dtStartDate = dtStart;
			m_dtEndDate = dtEnd;

			updateUI();
			repaint();
		} else {
			throw new DataFormatException("End date is not " + m_iCellCount
					+ "hr(equal to cell count) right after start date");
		}
	}

	public Color getScheduleColor(ScheduleType clipType) {
		return m_mapScheduleColor.get(clipType);
	}

	/**
	 * Only types already in the map are updated; an unknown type is ignored.
	 */
	public void setEventColor(EventType eventType, Color color) {
		if (m_mapEventColor.keySet().contains(eventType)) {
			m_mapEventColor.remove(eventType);
			m_mapEventColor.put(eventType, color);
		}
	}

	public Color getEventColor(EventType eventType) {
		return m_mapEventColor.get(eventType);
	}

	/**
	 * As with colors, only types already listed can be toggled; every listed type starts disabled,
	 * so events are hidden until enabled here.
	 */
	public void setEventEnabled(EventType eventType, boolean bEnabled) {
		if (m_mapEventEnabled.keySet().contains(eventType)) {
			m_mapEventEnabled.remove(eventType);
			m_mapEventEnabled.put(eventType, bEnabled);
		}
	}

	public boolean getEventEnabled(EventType eventType) {
		return m_mapEventEnabled.get(eventType);
	}

	public void setVisibleRecord(boolean bVisible) {
		m_bShowRecord = bVisible;
		repaint();
	}

	public void setVisibleScheduled(boolean bVisible) {
		m_bShowScheduled = bVisible;
		repaint();
	}

	public void setVisibleEvents(boolean bVisible) {
		m_bShowEvents = bVisible;
		repaint();
	}

	/**
	 * With fewer than m_iMaxCamera cameras the caller's array is stored as given; otherwise only
	 * the first m_iMaxCamera are copied. Returns how many were kept. The per-camera selection
	 * arrays are rebuilt empty, and nothing is repainted.
	 */
	public int addCameras(CameraRecordInfo[] acri) {
		if (acri.length < m_iMaxCamera) {
			m_acri = acri;
		} else {
			m_acri = new CameraRecordInfo[m_iMaxCamera];
			for (int i = 0; i < m_iMaxCamera; i++) {
				m_acri[i] = acri[i];
			}
		}

		m_arectCameraSelectionRects = new Rectangle[m_acri.length];
		m_abCameraSelected  = new boolean[m_acri.length];
		for (int i = 0; i < m_acri.length; i++) {
			m_arectCameraSelectionRects[i] = new Rectangle(0, 0, 0, 0);
			m_abCameraSelected[i] = false;
		}

		m_iWholeFormHeight = m_acri.length * m_iCellHeight;
		m_rectValidArea.height = m_iWholeFormHeight;

		return m_acri.length;
	}

	/**
	 * Clears every camera and ends any selection.
	 */
	public void removeAllCamera() {
		m_acri = new CameraRecordInfo[0];
		m_arectCameraSelectionRects = new Rectangle[0];
		m_abCameraSelected  = new boolean[0];
		m_iWholeFormHeight = 0;
		m_iSelectionType = SELECTION_NONE;
	}

	@Override
	public String getToolTipText(MouseEvent me) {
		// Coordinates outside the grid give no tooltip; inside, x is turned into a time of day
		// within the cell span.
		int iRelativeX = me.getX() - m_iMargin;
		int iRelativeY = me.getY();

		if (iRelativeX < 0 || iRelativeX > m_iWholeFormWidth || iRelativeY < 0
				|| iRelativeY > m_iWholeFormHeight) {
			return null;
		} else {
			float fHours = (float) iRelativeX / m_iWholeFormWidth
					* m_iCellCount;
			int iHour = (int) fHours;

			float fMinutes = (fHours - iHour) * 60.0f;
			int iMinute = (int) fMinutes;

			// Seconds are truncated to tens: with a 1152-pixel, 24-cell form, relative x 601 gives
			// 12.5208 hours, so 31.25 minutes and (0.25 × 6 → 1) × 10 = 10 seconds, shown as
			// 12:31:10.
			int iSecond = ((int) ((fMinutes - iMinute) * 6)) * 10;

			return String.format("%02d:%02d:%02d", iHour, iMinute, iSecond);
		}
	}

	public void addSelectionListener(ISelectionListener isl) {
		m_aisl.add(isl);
	}

	private void fireSelectionChange() {
		for (int j = 0; j < m_aisl.size(); j++) {
			m_aisl.get(j).handleSelection(m_abCameraSelected , m_dtSelectStart,
					m_dtSelectEnd);
		}
	}

	private void fireChannelExceed() {
		for (int j = 0; j < m_aisl.size(); j++) {
			m_aisl.get(j).processChannelExceed();
		}
	}

	/**
	 * Accepts the selection only if the array matches the camera count, the end is after the start
	 * and the range overlaps the displayed range; the second date clause reduces to that overlap
	 * test since the first already requires the end after the start. Anything else clears the
	 * selection. Listeners are not notified.
	 */
	public void manualSelect(boolean[] abCameraSelected, Date dtStart, Date dtEnd) {
		if (null != abCameraSelected 
				&& abCameraSelected.length == m_acri.length 
				&& dtEnd.after(dtStart)
				&& (!dtEnd.after(dtStart) || !(dtStart.after(m_dtEndDate) || dtEnd
						.before(m_dtStartDate)))) {
			// The dates are copied into the panel's own objects, so the clamping in
			// DateToHPosition changes those copies and not the caller's dates.
			m_dtSelectStart.setTime(dtStart.getTime());
			m_dtSelectEnd.setTime(dtEnd.getTime());

			int iXStart = DateToHPosition(m_dtSelectStart);
			// The +1 makes a range that maps to a single pixel still one pixel wide.
			int iWidth = DateToHPosition(m_dtSelectEnd) - iXStart + 1;

			for (int i = 0; i < m_arectCameraSelectionRects.length; i++) {
				m_abCameraSelected[i] = abCameraSelected[i];
				if (abCameraSelected[i]) {
					m_arectCameraSelectionRects[i].setBounds(iXStart, i * m_iCellHeight, iWidth, m_iCellHeight);
				} else {
					m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
				}
			}

			m_iSelectionType = SELECTION_CLIPS;
			repaint();
		} else {
			m_iSelectionType = SELECTION_NONE;
			repaint();
		}
	}

	// clamps dt in place to the displayed date range
	private int DateToHPosition(Date dt) {
		if (dt.before(m_dtStartDate)) {
			dt.setTime(m_dtStartDate.getTime());
			return m_iMargin;
		} else if (dt.after(m_dtEndDate)) {
			dt.setTime(m_dtEndDate.getTime());
			return m_iMargin + m_iWholeFormWidth;
		} else {
			// Example: a 24-hour range, 1152-pixel form and margin 5 put 06:00 at 5 + 21,600,000 ×
			// 1152 / 86,400,000 = 293. The multiplication is done in long because getTime returns
			// long.
			return m_iMargin
					+ (int) ((dt.getTime() - m_dtStartDate.getTime())
							* m_iWholeFormWidth / (m_dtEndDate.getTime() - m_dtStartDate
							.getTime()));
		}
	}

	/**
	 * Inverse of DateToHPosition without clamping: x = 293 with the same settings gives start +
	 * 288 × 86,400,000 / 1152 ms, that is 06:00.
	 */
	private Date HPositionToDate(int x) {
		return new Date(m_dtStartDate.getTime() + (x - m_iMargin)
				* (m_dtEndDate.getTime() - m_dtStartDate.getTime())
				/ m_iWholeFormWidth);
	}

	private void traverseRecordList(Object oExtraParameter,
			IProcessOnScreenClip iposc) {
		for (int i = 0; i < m_acri.length; i++) {
			RecordInfo[] ariRecordList = m_acri[i].getRecordList().toArray(
					new RecordInfo[0]);

			for (int j = 0; j < ariRecordList.length; j++) {
				// A clip is kept if any part of it falls in the displayed range, including one
				// that only touches an end of it.
				if (!(ariRecordList[j].m_dtEndTime.before(m_dtStartDate) || ariRecordList[j].m_dtStartTime
						.after(m_dtEndDate))) {
					// Fresh Date copies keep DateToHPosition's clamping from changing the stored
					// record.
					Date dtStart = new Date(ariRecordList[j].m_dtStartTime.getTime());
					Date dtEnd = new Date(ariRecordList[j].m_dtEndTime.getTime());
					int iXStart = DateToHPosition(dtStart);
					int iXEnd = DateToHPosition(dtEnd);
					iposc.process(dtStart, dtEnd, iXStart, iXEnd, i, j, oExtraParameter);
				}
			}
		}
	}

	private void traverseScheduledList(Object oExtraParameter,
			IProcessOnScreenClip iposc) {
		for (int i = 0; i < m_acri.length; i++) {
			ScheduleInfo[] asiScheduleList = m_acri[i].getScheduleList()
					.toArray(new ScheduleInfo[0]);

			for (int j = 0; j < asiScheduleList.length; j++) {
				if (!(asiScheduleList[j].m_dtEndTime.before(m_dtStartDate) || asiScheduleList[j].m_dtStartTime
						.after(m_dtEndDate))) {
					// Copied for the same reason as in traverseRecordList, so stored schedules
					// keep their real times.
					Date dtStart = new Date(asiScheduleList[j].m_dtStartTime.getTime());
					Date dtEnd = new Date(asiScheduleList[j].m_dtEndTime.getTime());
					int iXStart = DateToHPosition(dtStart);
					int iXEnd = DateToHPosition(dtEnd);

					iposc.process(dtStart, dtEnd, iXStart, iXEnd, i, j, oExtraParameter);
				}
			}
		}
	}

	/**
	 * Turns the dragged rectangle into a clip selection. The first pass intersects the rectangle
	 * with each scheduled clip bar and, in camera order, pulls its left and right edges in to the
	 * clip ends; those edits change the shared rectangle seen by later cameras. The second pass
	 * trims each camera's rectangle to the final area and keeps only the first m_iMaxChannel rows.
	 */
	private void processSelection() {
		Rectangle rectSubIntersection = null;

		// mouse selection
		m_dtSelectStart = HPositionToDate(m_rectSelectionArea.x);
		m_dtSelectEnd = HPositionToDate(m_rectSelectionArea.x
				+ m_rectSelectionArea.width);

		traverseScheduledList(null, new IProcessOnScreenClip() {
			@Override
			public void process(Date dtStart, Date dtEnd,
					int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter) {
				Rectangle rectIntersection = m_rectSelectionArea
						.intersection(new Rectangle(iXStart, iCameraIndex
								* m_iCellHeight, iXEnd - iXStart + 1,
								m_iCellHeight));
				if (!rectIntersection.isEmpty()) {
					// The first clip that touches a camera's row seeds that row's rectangle; if
					// the drag began before this clip, the selection's left edge and start date
					// snap to the clip start.
					if (m_arectCameraSelectionRects[iCameraIndex].isEmpty()) {
						m_arectCameraSelectionRects[iCameraIndex]
								.setBounds(rectIntersection);
						if (m_dtSelectStart.before(dtStart)) {
							m_rectSelectionArea.width = m_rectSelectionArea.x
									+ m_rectSelectionArea.width
									- rectIntersection.x + 1;
							m_rectSelectionArea.x = rectIntersection.x;
							m_dtSelectStart.setTime(dtStart.getTime());
						}
					} else {
						m_arectCameraSelectionRects[iCameraIndex]
								.add(rectIntersection);
					}

					// When this clip is the last in the list, or the next one starts after the
					// selection end, it is the last clip inside the selection; a selection
					// reaching past its end is pulled back to its end.
					if (iClipIndex == m_acri[iCameraIndex].getScheduleList()
							.size() - 1
							|| m_acri[iCameraIndex].getScheduleList()
									.get(iClipIndex + 1).m_dtStartTime
									.after(m_dtSelectEnd)) {
						if (dtEnd.before(m_dtSelectEnd)) {
							m_rectSelectionArea.width = rectIntersection.x
									+ rectIntersection.width
									- m_rectSelectionArea.x + 1;
							m_dtSelectEnd.setTime(dtEnd.getTime());
						}
					}
				}
			}
		});

		// Counts every row still touched, including those beyond the limit, so the excess can be
		// reported.
		int iSelectionCount = 0;

		for (int i = 0; i < m_arectCameraSelectionRects.length; i++) {
			rectSubIntersection = m_rectSelectionArea
					.intersection(m_arectCameraSelectionRects[i]);

			if (!m_arectCameraSelectionRects[i].isEmpty()
					&& !rectSubIntersection.isEmpty()) {
				// Rows past m_iMaxChannel are cleared; m_iSelectionType becomes SELECTION_CLIPS
				// only if at least one row survives, otherwise it stays as the caller set it.
				if (iSelectionCount < m_iMaxChannel) {
					m_arectCameraSelectionRects[i]
							.setBounds(rectSubIntersection);

					m_iSelectionType = SELECTION_CLIPS;
					m_abCameraSelected[i] = true;
				} else {
					m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
					m_abCameraSelected[i] = false;
				}

				iSelectionCount++;
			} else {
				m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
				m_abCameraSelected[i] = false;
			}
		}

		if (iSelectionCount > m_iMaxChannel) {
			fireChannelExceed();
		}

		fireSelectionChange();
	}

	@Override
	protected void processMouseEvent(MouseEvent me) {
		if (me.getID() == MouseEvent.MOUSE_PRESSED) {
			// A press starts a new mouse selection one row high, with its top snapped to the row:
			// with 20-pixel rows, y = 47 gives 40.
			m_iSelectionType = SELECTION_MOUSE;
			m_ptDragStarted = me.getPoint();

			int iNormalizedY = (m_ptDragStarted.y / m_iCellHeight)
					* m_iCellHeight;

			m_rectSelectionArea.setBounds(m_ptDragStarted.x, iNormalizedY, 2,
					m_iCellHeight);

			repaint(getVisibleRect());

			// The per-camera rectangles are cleared so processSelection starts from empty rows
			// when the drag ends.
			for (int i = 0; i < m_arectCameraSelectionRects.length; i++) {
				m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
			}
		} else if (me.getID() == MouseEvent.MOUSE_RELEASED) {
			// Set before processSelection so that a drag hitting no scheduled clip ends with no
			// selection shown.
			m_iSelectionType = SELECTION_NONE;
			processSelection();
			repaint(getVisibleRect());
		}

		// Called last so registered mouse listeners see the state already updated.
		super.processMouseEvent(me);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent me) {
		super.processMouseMotionEvent(me);

		// The null check ignores a drag that arrives before any press has set an anchor.
		if (me.getID() == MouseEvent.MOUSE_DRAGGED && m_ptDragStarted != null) {
			m_rectSelectionArea.setBounds(Math.min(m_ptDragStarted.x, me
					.getPoint().x), Math.min(m_ptDragStarted.y,
					me.getPoint().y), Math.abs(m_ptDragStarted.x
					- me.getPoint().x), Math.abs(m_ptDragStarted.y
					- me.getPoint().y));

			// Snaps the rectangle to whole rows: anchor y 47 and pointer y 83 give y 47, height
			// 36, then top 40 and height ((47 + 36 − 40) / 20 + 1) × 20 = 60, covering three rows.
			int iNormalizedY = m_rectSelectionArea.y / m_iCellHeight
					* m_iCellHeight;
			int iNormalizedHeight = ((m_rectSelectionArea.y
					+ m_rectSelectionArea.height - iNormalizedY) / m_iCellHeight + 1)
					* m_iCellHeight;

			m_rectSelectionArea.setBounds(m_rectSelectionArea.x, iNormalizedY,
					m_rectSelectionArea.width, iNormalizedHeight);

			repaint(getVisibleRect());
		}

		// Dragging outside the visible part scrolls the panel toward the pointer.
		if (!getVisibleRect().contains(me.getPoint())) {
			scrollRectToVisible(new Rectangle(me.getPoint().x,
					me.getPoint().y, 1, 1));
		}
	}

	/**
	 * Only for cells wider than SUBSUBCELL_THRESHOLD: splits a sub-cell in three with two dashed
	 * lines, for example at +16 and +32 for a 48-pixel sub-cell, then restores the caller's
	 * stroke.
	 */
	private void paintSubSubCell(Graphics2D g, float iXOffset, int iYOffset) {
		if (m_iCellWidth > SUBSUBCELL_THRESHOLD) {
			float iSubSubCellWidth = m_iSubCellWidth / 3;
			Stroke oldStroke = g.getStroke();
			g.setStroke(DashedStroke);

			for (int l = 1; l < 3; l++) {
				iXOffset += iSubSubCellWidth;
				g.drawLine((int) iXOffset, iYOffset, (int) iXOffset,
						m_iWholeFormHeight);
			}

			g.setStroke(oldStroke);
		}
	}

	private void paintGrids(Graphics g) {
		float iXOffset = m_iMargin;
		int iYOffset = 0;
		float iSubXOffset = 0;
		int k;

		// background
		g.setColor(Color.white);
		g.fillRect((int) iXOffset, iYOffset, m_iWholeFormWidth, m_iWholeFormHeight);

		// grids
		g.setColor(Color.gray);

		// vertical lines
		while (iXOffset < m_iWholeFormWidth) {
			g.drawLine((int) iXOffset, iYOffset, (int) iXOffset, m_iWholeFormHeight);

			paintSubSubCell((Graphics2D) g, (int) iXOffset, iYOffset);

			iSubXOffset = m_iSubCellWidth;

			// Draws the inner sub-cell lines; with 4 sub-cells of 12 pixels these fall at +12 and
			// +24, and the line at +36 is drawn after the shading below.
			for (k = 1; k < m_iCellSpan - 1; k++) {
				g.drawLine((int) (iXOffset + iSubXOffset), iYOffset,
						(int) (iXOffset + iSubXOffset), m_iWholeFormHeight);
				paintSubSubCell((Graphics2D) g, (int) (iXOffset + iSubXOffset),
						iYOffset);
				iSubXOffset += m_iSubCellWidth;
			}

			// final sub cell filled with shade
			g.setColor(colorFinalSubCell);
			// The last sub-cell of each cell is shaded before its line is drawn, so the line stays
			// visible on top.
			g.fillRect((int) (iXOffset + iSubXOffset), 0, (int) m_iSubCellWidth,
					m_iWholeFormHeight);
			g.setColor(Color.gray);
			paintSubSubCell((Graphics2D) g, (int) (iXOffset + iSubXOffset),
					iYOffset);
			g.drawLine((int) (iXOffset + iSubXOffset), iYOffset,
					(int) (iXOffset + iSubXOffset), m_iWholeFormHeight);

			iXOffset += m_iCellWidth;
		}

		// final line
		g.drawLine((int) iXOffset, iYOffset, (int) iXOffset, m_iWholeFormHeight);

		// horizontal lines
		while (iYOffset < m_iWholeFormHeight) {
			g.drawLine(m_iMargin, iYOffset, (int) iXOffset, iYOffset);
			iYOffset += m_iCellHeight;
		}

		g.drawLine(m_iMargin, iYOffset, (int) iXOffset, iYOffset);

	}

	/**
	 * Fills the selection clipped to the grid, then redraws the grid lines inside it that the fill
	 * covered. The fill color is looked up from the field m_iSelectionType.
	 */
	private void paintSelection(Graphics g, Rectangle rectSelectionArea,
			int iSelectionType) {
		Rectangle rectValidated = m_rectValidArea
				.intersection(rectSelectionArea);
		int k;

		if (rectValidated.isEmpty()) {
			return;
		}

		float iXOffset = m_iMargin;
		float iSubXOffset = 0;
		int iYOffset = rectValidated.y;

		// advance iXOffset to the first grid line inside the selection
		while (iXOffset + m_iCellWidth < rectValidated.x) {
			iXOffset += m_iCellWidth;
		}

		while (iXOffset < rectValidated.x) {
			iXOffset += m_iSubCellWidth;
		}

		// background filled with the selection type color
		g.setColor(m_mapSelectionColor.get(m_iSelectionType));
		g.fillRect(rectValidated.x,
				rectValidated.y, rectValidated.width,
				rectValidated.height);

		// grids
		g.setColor(Color.gray);

		// vertical lines
		while (iXOffset < rectValidated.x + rectValidated.width) {
			g.drawLine((int) iXOffset, iYOffset,
					(int) iXOffset, iYOffset + rectValidated.height);

			iSubXOffset = m_iSubCellWidth;

			for (k = 1; k < m_iCellSpan; k++) {
				g.drawLine((int) (iXOffset + iSubXOffset), iYOffset,
						(int) (iXOffset + iSubXOffset), iYOffset
								+ rectValidated.height);
				iSubXOffset += m_iSubCellWidth;
			}

			iXOffset += m_iCellWidth;
		}

		// horizontal lines
		while (iYOffset < rectValidated.y + rectValidated.height) {
			g.drawLine(rectValidated.x, iYOffset, rectValidated.x
					+ rectValidated.width, iYOffset);
			iYOffset += m_iCellHeight;
		}
	}

	private void paintRecords(Graphics g) {
		if (!m_bShowRecord) {
			return;
		}

		traverseRecordList(g, new IProcessOnScreenClip() {
			@Override
			public void process(Date dtStart, Date dtEnd,
					int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter) {
				if(!Graphics.class.isInstance(oExtraParameter)) {
					return;
				}
				
				Graphics g = (Graphics)oExtraParameter;
				
				g.setColor(Color.red);
				int iYOffset = iCameraIndex * m_iCellHeight + m_iCellHeight / 2;
				g.drawLine(iXStart, iYOffset - 2, iXEnd, iYOffset - 2);
			}
		});
	}

	private void paintSchedules(Graphics g) {
		if (!m_bShowScheduled) {
			return;
		}

		traverseScheduledList(g, new IProcessOnScreenClip() {
			@Override
			public void process(Date dtStart, Date dtEnd,
					int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter) {
				if(!Graphics.class.isInstance(oExtraParameter)) {
					return;
				}
				
				Graphics g = (Graphics)oExtraParameter;
				
				// The clip index from the callback is its position in the camera's schedule list,
				// so the schedule type can be looked up from it.
				g.setColor(getScheduleColor(m_acri[iCameraIndex]
						.getScheduleList().get(iClipIndex).m_type));
				int iYOffset = iCameraIndex * m_iCellHeight + m_iCellHeight / 2;
				// Draws a 4-pixel dot at each end joined by a 3-pixel bar just below the row's
				// middle.
				g.fillOval(iXStart, iYOffset + 1, 4, 4);
				g.fillRect(iXStart + 1, iYOffset
						+ 2, iXEnd - iXStart - 2, 3);
				g.fillOval(iXEnd - 4, iYOffset + 1, 4, 4);
			}

		});
	}

	private void paintEvents(Graphics g) {
		int iCameraIndex;
		int iClipIndex;

		if (!m_bShowEvents) {
			return;
		}

		for (iCameraIndex = 0; iCameraIndex < m_acri.length; iCameraIndex++) {
			int iCurrentXOffset;

			// Each event tick covers the middle half of its row: with 20-pixel rows, row 0 runs
			// from y 5 to 15.
			int iYStart = iCameraIndex * m_iCellHeight + m_iCellHeight / 4;
			int iYEnd = iYStart + m_iCellHeight / 2;

			EventInfo[] aeiEventList = m_acri[iCameraIndex].getEventList()
					.toArray(new EventInfo[0]);

			for (iClipIndex = 0; iClipIndex < aeiEventList.length; iClipIndex++) {
				if (aeiEventList[iClipIndex].m_dtTime.before(m_dtStartDate)
						|| aeiEventList[iClipIndex].m_dtTime.after(m_dtEndDate)
						|| !m_mapEventEnabled
								.get(aeiEventList[iClipIndex].m_type)) {
					// not in the range or not enabled
					continue;
				}

				// The same date-to-x mapping as DateToHPosition, without clamping, since
				// out-of-range events were already skipped.
				iCurrentXOffset = (int) ((aeiEventList[iClipIndex].m_dtTime
						.getTime() - m_dtStartDate.getTime())
						* m_iWholeFormWidth / (m_dtEndDate.getTime() - m_dtStartDate
						.getTime()));

				g.setColor(getEventColor(aeiEventList[iClipIndex].m_type));

				g.drawLine(m_iMargin + iCurrentXOffset, iYStart, m_iMargin
						+ iCurrentXOffset, iYEnd);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// Layers are painted back to front: grid, selection, events, schedules, then records on
		// top.
		paintGrids(g);

		if (m_iSelectionType == SELECTION_MOUSE) {
			paintSelection(g, m_rectSelectionArea, m_iSelectionType);
		} else if (m_iSelectionType == SELECTION_CLIPS) {
			// In clip mode each selected camera's own rectangle is painted, so selected rows can
			// show different spans.
			for (int i = 0; i < m_acri.length; i++) {
				if (m_abCameraSelected[i]) {
					paintSelection(g, m_arectCameraSelectionRects[i],
							m_iSelectionType);
				}
			}
		}

		paintEvents(g);
		paintSchedules(g);
		paintRecords(g);
	}
}
