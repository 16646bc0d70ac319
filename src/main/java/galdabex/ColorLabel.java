/*
 * Draws a pill-shaped swatch in a settable color, inset by a margin and optionally laid over a
 * filled background. setColor repaints at once, while setMargin takes effect on the next paint.
 */
package galdabex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class ColorLabel extends JComponent
{
	private Color m_color;
	private Insets m_margin = new Insets( 5, 5, 5, 5 );
	
	public ColorLabel()
	{
		this( Color.white );
	}
	
	public ColorLabel(Color color)
	{
		m_color = color;
		// Starting transparent means paint skips the background fill unless setOpaque(true) is
		// called later.
		setOpaque( false );
	}
	
	public void setColor(Color color)
	{
		m_color = color;
		repaint();
	}
	
	public Color getColor()
	{
		return m_color;
	}
	
	public void setMargin(Insets margin)
	{
		m_margin = margin;
	}
	
	public Insets getMargin()
	{
		return m_margin;
	}
	
	public void update( Graphics g )
	{
		paint( g );
	}
	
	public void paint( Graphics g )
	{
		super.paint( g );
		if ( isOpaque() )
		{
			g.setColor( getBackground() );
			Insets	insets = getInsets();
			g.fillRect(
				insets.left, 
				insets.top, 
				getWidth() - insets.left  - insets.right,
				getHeight() - insets.top  - insets.bottom
			);
		}
		g.setColor( m_color );
		int	iContentWidth = getWidth()  - (m_margin.left + m_margin.right);
		int	iContentHeight = getHeight() - (m_margin.top + m_margin.bottom);
		
		// Two end circles with diameter equal to the content height plus a joining rectangle form
		// the pill; for example, 60x20 with 5 margins gives circles at x=5 and x=45, and a
		// rectangle spanning x=10 to x=50.
		g.fillOval( m_margin.left, m_margin.top, iContentHeight, iContentHeight );
		g.fillOval( m_margin.left + iContentWidth - iContentHeight, m_margin.top, iContentHeight, iContentHeight );
		g.fillRect( m_margin.left + iContentHeight / 2, m_margin.top + 1, iContentWidth - iContentHeight, iContentHeight - 1 );
	}
}
