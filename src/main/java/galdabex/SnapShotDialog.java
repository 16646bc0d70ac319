/*
 * Shows a snapshot image taken from an ISnapShotProvider in a modal dialog, and lets the user save
 * the composed result or copy it to the clipboard. The constructor builds the components in
 * createUI and then calls updateData, which pulls the image, OSD text and digital PTZ insets from
 * the provider and sizes the frame. updateData then calls updateImage, which redraws the original,
 * shades everything outside the selected region, stamps the OSD text and crops that region into
 * m_imgResult. The checkbox and combo box listeners rerun updateImage on the fields that
 * updateData set, and the Save and Copy buttons both hand over m_imgResult.
 */
package galdabex;

import galdabex.res.Resource;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Listens for itself: item events from the OSD checkbox, and action events from the region combo
 * box and the three buttons.
 */
public class SnapShotDialog extends JDialog implements ItemListener, ActionListener {
	/**
	 * The default dialog size matches the default image size, and updateData grows or shrinks the
	 * dialog by the difference. A 640x360 snapshot gives 745+(640-704)=681 by 636+(360-480)=516.
	 */
	public static final int DEFAULT_WIDTH = 745;
	public static final int DEFAULT_HEIGHT = 636;

	public static final int MIN_WIDTH = 400;
	public static final int MIN_HEIGHT = 120;

	/**
	 * A snapshot larger than either limit is scaled down for display by updateImage, keeping its
	 * aspect ratio. Its width and height are also clamped to these limits when the frame is sized.
	 */
	public static final int MAX_IMG_WIDTH = 800;	// max width to display without resizing
	public static final int MAX_IMG_HEIGHT = 600;
	public static final int DEFAULT_IMG_WIDTH = 704;
	public static final int DEFAULT_IMG_HEIGHT = 480;

	public static final int iDefaultBorderWidth = 1;
	public static final Insets DEFAULT_BUTTON_MARGIN = new Insets(0, 5, 0, 5);
	
	/**
	 * actionPerformed compares commands with ==, so the buttons must be given these same String
	 * constants as their action commands.
	 */
	public static final String ACTION_SAVE = "Save";
	public static final String ACTION_COPY = "Copy";
	public static final String ACTION_CANCEL = "Close";	
	
	private static final Border borderDefaultLineBorder;
	/**
	 * The first filter is the chooser's initial filter. onSave appends the first extension of
	 * whichever filter is selected.
	 */
	private static final FileNameExtensionFilter aSupportedImageFormat[];

	static {
		borderDefaultLineBorder = BorderFactory.createLineBorder(Color.gray, iDefaultBorderWidth);
		aSupportedImageFormat = new FileNameExtensionFilter[] { 
				new FileNameExtensionFilter("JPEG file", "jpg", "jpeg"),
				new FileNameExtensionFilter("BMP file", "bmp")	};
	}
	
	private JLabel m_jlCameraInfo;
	private JLabel m_jlImageFrame;
	private ImageIcon m_iconSnapShotImage;
	private JCheckBox m_jcbOSDSetting;
	private JComboBox<String> m_jcmbArea;
	private JFileChooser m_jfc;
	private Clipboard m_clipboard;

	/**
	 * Supplies the image, OSD text, PTZ insets and camera info, and writes saved files.
	 */
	private ISnapShotProvider m_isspKernel;
	private String m_strOSD;
	private Insets m_insets;
	/**
	 * m_imgOriginal is the provider's raw image. m_imgDisplay is a full-size copy with the shading
	 * and OSD drawn on it. m_imgResult is the cropped region that Save and Copy use.
	 */
	private Image m_imgOriginal;
	private Image m_imgDisplay;
	private Image m_imgResult;
	
	/**
	 * These springs are plus and minus half the frame's own width, measured from the content
	 * pane's horizontal center.
	 */
	private Spring m_spFrameEast;
	private Spring m_spFrameWest;
	
	/**
	 * createUI must run before updateData, because updateData reads and resizes the components it
	 * creates. The dialog hides on close rather than disposing, so a caller can call updateData
	 * again and reshow it.
	 */
	public SnapShotDialog(Window parent, String title, ISnapShotProvider issp) {
		super(parent, title);

		m_isspKernel = issp;
		
		createUI();
		updateData();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * These are only the initial bounds; the putConstraint calls that follow replace individual
	 * edges.
	 */
	private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height) {
		return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y),
				Spring.constant(width), Spring.constant(height));
	}
	
	private static URL getResource(String strResourceName) {
		return Resource.class.getResource(strResourceName);
	}
	
	private void createUI() {
		SpringLayout layout = new SpringLayout();

		setLayout(layout);
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		setPreferredSize(getSize());

		Container contentPane = getContentPane();
		contentPane.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());

		m_iconSnapShotImage = new ImageIcon();
		m_jlImageFrame = new JLabel(m_iconSnapShotImage);
		m_jlImageFrame.setBorder(borderDefaultLineBorder);
		m_jlImageFrame.setMinimumSize(new Dimension(160, 120));
		// The extra 10 pixels in each dimension leave room around the image, and updateData uses
		// the same padding.
		m_jlImageFrame.setPreferredSize(new Dimension(DEFAULT_IMG_WIDTH + 10, DEFAULT_IMG_HEIGHT + 10)); // 714 x 490
		m_jlImageFrame.setMaximumSize(new Dimension(2 * MAX_IMG_WIDTH, 2 * MAX_IMG_HEIGHT));// 1600 x 1200
		contentPane.add(m_jlImageFrame);

		// keeps the image frame horizontally centered in the content pane
		m_spFrameEast = Spring.scale(Spring.width(m_jlImageFrame), 0.5f);
		m_spFrameWest = Spring.scale(Spring.width(m_jlImageFrame), -0.5f);

		// top, right, west and size of the frame will change with the window size
	    layout.putConstraint(SpringLayout.NORTH, m_jlImageFrame, 39, SpringLayout.NORTH, contentPane);
	    // The south edge is pinned 80 px above the pane's bottom, so the frame's height follows
	    // the window height.
	    layout.putConstraint(SpringLayout.SOUTH, m_jlImageFrame, -80, SpringLayout.SOUTH, contentPane);
	    layout.putConstraint(SpringLayout.WEST, m_jlImageFrame, m_spFrameWest,
	    		SpringLayout.HORIZONTAL_CENTER, contentPane);
	    layout.putConstraint(SpringLayout.EAST, m_jlImageFrame, m_spFrameEast,
	    		SpringLayout.HORIZONTAL_CENTER, contentPane);

		m_jlCameraInfo = new JLabel("  CAM<channel number> (<camera name>(<camera IP>)) (<dimension>)");
		m_jlCameraInfo.setForeground(Color.lightGray);
		m_jlCameraInfo.setBackground(Color.darkGray);
		m_jlCameraInfo.setOpaque(true);
		m_jlCameraInfo.setIconTextGap(20);
		contentPane.add(m_jlCameraInfo, getSpringBounds(10, 16, 718, 19));

	    layout.putConstraint(SpringLayout.WEST, m_jlCameraInfo, 10, SpringLayout.WEST, contentPane);
	    layout.putConstraint(SpringLayout.EAST, m_jlCameraInfo, -10, SpringLayout.EAST, contentPane);
	    // This replaces the earlier NORTH constraint of 39. The label spans y 16 to 35, so the
	    // frame's top lands at 38.
	    layout.putConstraint(SpringLayout.NORTH, m_jlImageFrame, 3, SpringLayout.SOUTH, m_jlCameraInfo);
		
		m_jcbOSDSetting = new JCheckBox();
		// The checkbox starts selected, so the OSD text is drawn by default.
		m_jcbOSDSetting.setSelected(true);
		m_jcbOSDSetting.addItemListener(this);
		JLabel jlOSDSetting = new JLabel(Resource.MapString("OSD Setting"));
	    contentPane.add(m_jcbOSDSetting, getSpringBounds(10, 544, 22, 22));
	    contentPane.add(jlOSDSetting, getSpringBounds(36, 544, 90, 22));

	    layout.putConstraint(SpringLayout.WEST, m_jcbOSDSetting, 10, SpringLayout.WEST, contentPane);
	    layout.putConstraint(SpringLayout.WEST, jlOSDSetting, 4, SpringLayout.EAST, m_jcbOSDSetting);
	    layout.putConstraint(SpringLayout.NORTH, m_jcbOSDSetting, 11, SpringLayout.SOUTH, m_jlImageFrame);
	    layout.putConstraint(SpringLayout.NORTH, jlOSDSetting, 11, SpringLayout.SOUTH, m_jlImageFrame);

		m_jcmbArea = new JComboBox<>();
		m_jcmbArea.addItem(Resource.MapString("Full size"));
		m_jcmbArea.addItem(Resource.MapString("Selected region"));
		// Index 0 shows the whole image; index 1 crops to the PTZ insets.
		m_jcmbArea.addActionListener(this);
		JLabel jlArea = new JLabel(Resource.MapString("Region:"));
		jlArea.setHorizontalAlignment(SwingConstants.RIGHT);
		jlArea.setLabelFor(m_jcmbArea);
		
	    contentPane.add(jlArea, getSpringBounds(225, 544, 45, 22));
	    contentPane.add(m_jcmbArea, getSpringBounds(270, 544, 112, 22));
	    layout.putConstraint(SpringLayout.WEST, jlArea, 99, SpringLayout.EAST, jlOSDSetting);
	    layout.putConstraint(SpringLayout.WEST, m_jcmbArea, 0, SpringLayout.EAST, jlArea);
	    layout.putConstraint(SpringLayout.NORTH, jlArea, 11, SpringLayout.SOUTH, m_jlImageFrame);
	    layout.putConstraint(SpringLayout.NORTH, m_jcmbArea, 11, SpringLayout.SOUTH, m_jlImageFrame);

		JButton jbSave = new JButton(Resource.MapString("Save"));
		jbSave.setActionCommand(ACTION_SAVE);
		jbSave.setMargin(DEFAULT_BUTTON_MARGIN);
		jbSave.addActionListener(this);
		JButton jbCopy = new JButton(Resource.MapString("Copy"));
		jbCopy.setActionCommand(ACTION_COPY);
		jbCopy.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCopy.addActionListener(this);
	    contentPane.add(jbSave, getSpringBounds(10, 575, 110, 25));
	    contentPane.add(jbCopy, getSpringBounds(125, 575, 110, 25));

	    layout.putConstraint(SpringLayout.WEST, jbSave, 10, SpringLayout.WEST, contentPane);
	    layout.putConstraint(SpringLayout.WEST, jbCopy, 5, SpringLayout.EAST, jbSave);
	    layout.putConstraint(SpringLayout.NORTH, jbSave, 13, SpringLayout.SOUTH, m_jcbOSDSetting);
	    layout.putConstraint(SpringLayout.NORTH, jbCopy, 13, SpringLayout.SOUTH, m_jcbOSDSetting);

		Icon icon = new ImageIcon(getResource("cancel.png")); //$NON-NLS-1$
		JButton jbCancel = new JButton(Resource.MapString("Close"), icon);
		jbCancel.setActionCommand(ACTION_CANCEL);
		jbCancel.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCancel.setHorizontalAlignment(SwingConstants.LEFT);
		jbCancel.setIconTextGap(10);
		jbCancel.addActionListener(this);
	    contentPane.add(jbCancel, getSpringBounds(618, 575, 110, 25));

	    layout.putConstraint(SpringLayout.EAST, jbCancel, -10, SpringLayout.EAST, contentPane);
	    layout.putConstraint(SpringLayout.NORTH, jbCancel, 13, SpringLayout.SOUTH, m_jcbOSDSetting);

		// If creating the chooser or getting the clipboard throws, the exception is printed and
		// the field stays null. onSave checks m_jfc for null.
		try {
			m_jfc = new JFileChooser();
			m_jfc.setFileFilter(aSupportedImageFormat[0]);
			for (int i=0; i<aSupportedImageFormat.length; i++) {
				m_jfc.addChoosableFileFilter(aSupportedImageFormat[i]);
			}
			m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the provider has no image, this returns before any field is touched, leaving the
	 * previous image, OSD and insets in place.
	 */
	public void updateData() {
		m_imgOriginal = m_isspKernel.getImage();
		if (null == m_imgOriginal)
			return;
		int iWidth = m_imgOriginal.getWidth(null);
		int iHeight = m_imgOriginal.getHeight(null);
		int iDisplayWidth = Math.min(iWidth, MAX_IMG_WIDTH);
		int iDisplayHeight = Math.min(iHeight, MAX_IMG_HEIGHT);
		m_jlImageFrame.setPreferredSize(new Dimension(iDisplayWidth + 10, iDisplayHeight + 10));
		m_jlImageFrame.setSize(iDisplayWidth + 10, iDisplayHeight + 10);
		m_strOSD = m_jcbOSDSetting.isSelected() ? m_isspKernel.getOSD() : "";
		// The buffer has the original's size and no alpha channel. updateImage repaints the
		// original into it each time.
		m_imgDisplay = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		m_insets = m_isspKernel.getDigitalPTZInsets();
		if (null == m_insets)
			m_insets = new Insets(0,0,0,0);
		boolean bEmptyInset = 0 == m_insets.top && 0 == m_insets.left && 0 == m_insets.bottom && 0 == m_insets.right;
		// The listener is detached so that setSelectedIndex does not fire an extra updateImage
		// before the explicit call below.
		m_jcmbArea.removeActionListener(this);
		m_jcmbArea.setEnabled(!bEmptyInset);
		m_jcmbArea.setSelectedIndex(bEmptyInset ? 0 : 1);
		m_jcmbArea.addActionListener(this);
		updateImage();
		// Resizes the dialog for the clamped display size, as in the example at DEFAULT_WIDTH.
		setSize(DEFAULT_WIDTH + (iDisplayWidth - DEFAULT_IMG_WIDTH), DEFAULT_HEIGHT + (iDisplayHeight - DEFAULT_IMG_HEIGHT));
	}
	
	/**
	 * Builds the display image, the cropped result and the label text from m_imgOriginal, m_insets
	 * and m_strOSD. All three must already have been set by updateData.
	 */
	private void updateImage() {
		int iWidth = m_imgDisplay.getWidth(null);
		int iHeight = m_imgDisplay.getHeight(null);
		int iSelectedWidth = iWidth;
		int iSelectedHeight = iHeight;
		int iXBegin = 0, iYBegin = 0, iXEnd = iWidth, iYEnd = iHeight;
		// The original is drawn first so that shading or OSD text from an earlier call is
		// overwritten.
		Graphics g = m_imgDisplay.getGraphics();
		g.drawImage(m_imgOriginal, 0, 0, null);

		if (m_jcmbArea.isEnabled() && 1 == m_jcmbArea.getSelectedIndex()
				&& (m_insets.left > 0 || m_insets.top > 0 || m_insets.right > 0 || m_insets.bottom > 0)) {
			// A 704x480 image with insets top 40, left 50, bottom 60, right 70 gives a selected
			// region of 584x380.
			iSelectedWidth -= m_insets.left + m_insets.right;
			iSelectedHeight -= m_insets.top + m_insets.bottom;

			// darken the area outside the selected region
			Graphics2D g2d = (Graphics2D)g;
			Composite compOld = g2d.getComposite();
			// Black at 50% alpha halves the brightness of the covered pixels instead of hiding
			// them.
			AlphaComposite acomp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			g2d.setComposite(acomp);
			g.setColor(Color.black);
			// top
			g.fillRect(0, 0, iWidth, m_insets.top);
			// left
			g.fillRect(0, m_insets.top, m_insets.left, iSelectedHeight);
			// bottom
			g.fillRect(0, m_insets.top + iSelectedHeight, iWidth, m_insets.bottom);
			// right
			g.fillRect(m_insets.left + iSelectedWidth, m_insets.top, m_insets.right, iSelectedHeight);
			g2d.setComposite(compOld);
			
			// With the example insets, x runs from 50 to 634 and y from 40 to 420.
			iXBegin += m_insets.left;
			iYBegin += m_insets.top;
			iXEnd -= m_insets.right;
			iYEnd -= m_insets.bottom;
		}
		// The clip keeps the OSD text inside the selected region, anchored at its top-left corner.
		g.setClip(iXBegin, iYBegin, iSelectedWidth, iSelectedHeight);
		if (m_strOSD.length() > 0) {
			FontMetrics fm =  g.getFontMetrics();
			int iTextXOffset = iXBegin + 2;
			// The baseline sits 4 px plus half the text height below the region top, so the text
			// starts just inside the corner.
			int iTextYOffset = iYBegin + 4 + (int)fm.getStringBounds(m_strOSD, g).getHeight()/2;
			g.setColor(Color.black);
			// Eight copies offset by one pixel in every direction form a black outline, and the
			// yellow copy drawn last sits on top of it.
			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset - 1);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset - 1);
			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset - 1);
			g.setColor(Color.yellow);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset);
		}

		// The source rectangle from (iXBegin, iYBegin) to (iXEnd, iYEnd) is copied 1:1 into a
		// buffer of the selected size, on a black background.
		m_imgResult = new BufferedImage(iSelectedWidth, iSelectedHeight, BufferedImage.TYPE_INT_RGB);
		m_imgResult.getGraphics().drawImage(m_imgDisplay, 0, 0, iSelectedWidth, iSelectedHeight,
				iXBegin, iYBegin, iXEnd, iYEnd, Color.black, null);

		// The label reports the size of the selected region, not of the full image.
		m_jlCameraInfo.setText("  " + m_isspKernel.getCameraInfo() + " " +
				String.format("(%d x %d)", iSelectedWidth, iSelectedHeight));

		// The frame shows the full m_imgDisplay, shading included, not the cropped result.
		if (iWidth <= MAX_IMG_WIDTH && iHeight <= MAX_IMG_HEIGHT) {
			m_iconSnapShotImage.setImage(m_imgDisplay);
		} else {
			// A 1600x900 image gives min(0.5, 0.667) = 0.5, so it is displayed at 800x450.
			float fScale = Math.min((float) MAX_IMG_WIDTH / iWidth, (float) MAX_IMG_HEIGHT / iHeight);
			int iNewWidth = (int) (iWidth * fScale);
			int iNewHeight = (int) (iHeight * fScale);
			Image imgResized = new BufferedImage(iNewWidth, iNewHeight, BufferedImage.TYPE_INT_RGB);
			imgResized.getGraphics().drawImage(m_imgDisplay, 0, 0, iNewWidth, iNewHeight, null);
			m_iconSnapShotImage.setImage(imgResized);
		}
		
        m_jlImageFrame.repaint();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only real selection changes are handled.
		if (e.getStateChange() != ItemEvent.SELECTED && e.getStateChange() != ItemEvent.DESELECTED)
		    return;
		if (e.getItemSelectable() == m_jcbOSDSetting) {
			// The OSD text is read from the provider again on each toggle, so it reflects the
			// provider's current value.
			m_strOSD = m_jcbOSDSetting.isSelected() ? m_isspKernel.getOSD() : "";
			updateImage();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any combo box event redraws the image, using the current selection index.
		if (JComboBox.class.isInstance(e.getSource())){
			updateImage();
		} else if (e.getActionCommand() == ACTION_SAVE) {
			onSave();
		} else if (e.getActionCommand() == ACTION_COPY) {
			onCopy();
		} else if (e.getActionCommand() == ACTION_CANCEL) {
			onCancel();
		}
	}

	private void onSave() {
		if (null != m_jfc && JFileChooser.APPROVE_OPTION == m_jfc.showSaveDialog(this)) {
			String path = m_jfc.getSelectedFile().getPath();
			// With the JPEG filter, "shot" becomes "shot.jpg" and "shot.jpeg" is kept as is. A
			// filter that is not a FileNameExtensionFilter leaves the path unchanged.
			if (FileNameExtensionFilter.class.isInstance(m_jfc.getFileFilter())) {
				String[] aExtensions = ((FileNameExtensionFilter)m_jfc.getFileFilter()).getExtensions();
				boolean bExtensionAppended = false;
				for (int i=0; i<aExtensions.length; i++) {
					if (path.endsWith("." + aExtensions[i])) {
						bExtensionAppended = true;
						break;
					}
				}
				if (!bExtensionAppended) {
					path += "." + aExtensions[0];
				}
			}
			// The cropped m_imgResult is what gets saved, without the shaded border.
			m_isspKernel.saveImage(path, m_imgResult);
		}
	}
	
	private void onCopy() {
		// ImageSelection wraps the same cropped result that Save writes. No clipboard owner is
		// registered.
		m_clipboard.setContents(new ImageSelection(m_imgResult), null);
	}
	
	private void onCancel() {
		// The dialog is hidden rather than disposed, matching the close operation set in the
		// constructor.
		setVisible(false);
	}
	
}
