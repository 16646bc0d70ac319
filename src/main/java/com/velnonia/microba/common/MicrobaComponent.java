package com.velnonia.microba.common;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Base class of microba GUI components.
 */
public class MicrobaComponent extends JComponent {

	/**
	 * "colorOverrideMap"
	 */
	public final static String PROPERTY_NAME_COLOR_OVERRIDE_MAP = "colorOverrideMap";

	/**
	 * Map of color overrides. Map keys can be any Object, usually Strings.
	 */
	protected Map colorOverrideMap;

	public javax.swing.plaf.ComponentUI getUI() {
		return (javax.swing.plaf.ComponentUI) this.ui;
	}

	public void updateUI() {
		try {
			Object key = javax.swing.UIManager.get(this.getUIClassID());
			javax.swing.UIManager.getDefaults().put(key, null);
			ComponentUI delegate = javax.swing.UIManager.getUI(this); 
			this.setUI(delegate);
			this.invalidate();
		} catch (Exception err) { 
			System.out.println(err.getMessage());
		}
	}

	/**
	 * An umodifiable <code>Map</code> of the color overrides.
	 * 
	 * @return the unmodifiable map, or <code>null</code> if none is set
	 */
	public Map getColorOverrideMap() {
		if (colorOverrideMap == null)
			return null;
		else
			return Collections.unmodifiableMap(colorOverrideMap);
	}

	/**
	 * Map keys can be any Object, usually Strings.
	 * 
	 * <p>
	 * Can be <code>null</code>.
	 * </p>
	 */
	public void setColorOverrideMap(Map colorOverrideMap) {
		Object old = this.colorOverrideMap;
		this.colorOverrideMap = colorOverrideMap;
		firePropertyChange(PROPERTY_NAME_COLOR_OVERRIDE_MAP, old, colorOverrideMap);
		updateUI();
	}

	
}
