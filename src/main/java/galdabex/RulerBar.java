package galdabex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class RulerBar extends JComponent
{
	//	Distance from bound to cell
	public static final int iMinMarginOffset	= 6;		
	
	private static final int iTextToLineOffset	= 5;
	private static final int iMainAnchorLength	= 5;
	private static final int iSubAnchorLength	= 3;
	private static final int iAnchorFontSize	= 9;
	
	private int	iStart;
	private int iEnd;						//	iCellCount = iEnd - iStart
	
	//	Display attributes
	private int iCellCount			= 1;
	private float iCellWidth		= 0.0f;
	private float iSubCellWidth		= 0.0f;
	private int iMarginOffset		= iMinMarginOffset;
	private int iCellSpan			= 4;
	
	public RulerBar()
	{
		this( 0, 1 );
	}
	
	public RulerBar(int iStart, int iEnd)
	{
		// The ends are swapped if given in reverse, so iStart is never greater than iEnd.
		this.iStart	= iStart;
		this.iEnd	= iEnd;
			
		if ( iStart > iEnd )
		{
			this.iStart	= iEnd;
			this.iEnd	= iStart;
		}
		
		this.iCellCount	= this.iEnd - this.iStart;
		// Equal ends still give one cell, so the ruler always shows at least two labels.
		if ( iStart == iEnd )
		{
			this.iCellCount	= 1;
		}
	}
	
	/**
	 * These values replace the cell count set by the constructor. Labels still count up from
	 * iStart regardless of iEnd.
	 */
	public void setDisplayParameter(int iCellCount, float iCellWidth, 
									int iCellSpan, int iMargin)
	{
		this.iCellCount			= iCellCount;
		this.iCellWidth			= iCellWidth;
		this.iCellSpan			= iCellSpan;
		this.iMarginOffset		= iMargin;
		// Example: a cell width of 40 with a span of 4 puts sub ticks 10 apart.
		this.iSubCellWidth		= iCellWidth / iCellSpan;
	}
	
	public int getStart()
	{
		return iStart;
	}
	
	public int getEnd()
	{
		return iEnd;
	}
	
	//	Return a componect size that is most suitably for viewing curret data
	public static Dimension getReasonableSize(int iCellCount, float iCellWidth, int iMargin)
	{
		//	Width = left margin + cell count + right margin
		//	Height = text height + text offset + anchor height
		Dimension	sizeReturn	= new Dimension(
			(int) (iMargin * 2 + iCellCount * iCellWidth),
			iAnchorFontSize + iTextToLineOffset + iMainAnchorLength
		);
		// Example: margin 6, 10 cells of width 20 gives 212 wide and 9+5+5 = 19 high.
		return sizeReturn;
	}
	
	//	Override JComponet interface
	public void paint( Graphics g )
	{
		Insets	insets	= getInsets();
		
		//	Draw the bar, layout is:
		//		^Text^
		//	    -------
		//	   ||||||||
		g.setColor(Color.gray);	
		Font	ftOriginal	= g.getFont();
		Font	ftSmall		= new Font( ftOriginal.getFontName(), Font.PLAIN, iAnchorFontSize );
		g.setFont( ftSmall );
		int		iTextYOffset= iTextToLineOffset + iMainAnchorLength + g.getFontMetrics().getHeight() / 2;
		int		iTextXOffset= 0;
		String 	strAnchor	= "";
		
		//	Draw cell anchor and cell text
		int		i	= 0;
		// The position stays a float and is cast only when drawing, so rounding does not add up
		// across cells.
		float iPosition		= iMarginOffset;
		
		for (i=0; i < iCellCount; ++i)
		{
			strAnchor	= Integer.toString( iStart + i );
			//	Calc text show-offset
			iTextXOffset	= -1 * (int) g.getFontMetrics().getStringBounds( strAnchor, g ).getWidth() / 2;
			
			//	Draw main anchor and text
			g.drawLine( (int) iPosition, insets.top, (int) iPosition,
						insets.top + iMainAnchorLength );
			g.setColor(Color.black);
			g.drawString( strAnchor, (int) (iPosition + iTextXOffset), iTextYOffset );
			
			// Switches back to gray because the label was drawn in black.
			g.setColor(Color.gray);
			//	Draw sub anchor
			int	j	= 0;
			float iSubPosition	= iPosition;
			
			// Only span-1 sub ticks are drawn, because the last one would land on the next main
			// anchor. A span of 1 or less draws none.
			for (j=0; j<iCellSpan-1; ++j)
			{
				iSubPosition	+= iSubCellWidth;
				g.drawLine(
					(int) iSubPosition, insets.top,
					(int) iSubPosition, insets.top + iSubAnchorLength );
			}
			
			iPosition	+= iCellWidth;
		}
		
		//	Draw the last anchor
		strAnchor	= Integer.toString( iStart + i );
		//	Calc text show-offset
		iTextXOffset	= -1 * (int) g.getFontMetrics().getStringBounds( strAnchor, g ).getWidth() / 2;
		
		//	Draw main anchor and text
		g.drawLine( (int) iPosition, insets.top, (int) iPosition,
					insets.top + iMainAnchorLength );
		g.setColor(Color.black);
		g.drawString( strAnchor, (int) (iPosition + iTextXOffset), iTextYOffset );
		
			
		// The font is put back because the same Graphics is passed on to super.paint.
		g.setFont( ftOriginal );
		super.paint( g );
	}
}
