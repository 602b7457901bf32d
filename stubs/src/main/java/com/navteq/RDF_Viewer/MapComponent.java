package com.navteq.RDF_Viewer;

import com.navteq.rdf_psf_lite.renderer.MDContext;
import com.navteq.rdf_psf_lite.renderer.MDWorkflowElement;
import com.navteq.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stand-in for the host viewer: the map. It holds the current view and the marked position and
 * paints the registered workflow elements in their order; the view is mapped linearly onto the
 * component. A click marks the position and writes it as "lat / lon" into the goto field.
 */
public class MapComponent extends JPanel
{
	// a small view over the sample tiles of stubs/tiles.txt
	private WgsRectangle view = new WgsRectangle(13.34, 13.47, 52.49, 52.56);

	private boolean markedPositionSet = false;
	private double markedLat;
	private double markedLon;

	private List<MDWorkflowElement> elements = new ArrayList<MDWorkflowElement>();
	private List<Integer> orders = new ArrayList<Integer>();

	public MapComponent(final JTextField gotoTextField)
	{
		setPreferredSize(new Dimension(800, 600));
		setBackground(Color.white);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				double lon = view.left + e.getX() * (view.right - view.left) / getWidth();
				double lat = view.top - e.getY() * (view.top - view.bottom) / getHeight();
				setMarkedPosition(lon, lat, false);
				gotoTextField.setText(lat + " / " + lon);
			}
		});
	}

	public WgsRectangle getCurrentMapRectangle()
	{
		return view;
	}

	public void setMapRectangleWgs(double left, double right, double bottom, double top, boolean b)
	{
		view = new WgsRectangle(left, right, bottom, top);
		repaint();
	}

	public void setMarkedPosition(double lon, double lat, boolean b)
	{
		markedLon = lon;
		markedLat = lat;
		markedPositionSet = true;
		repaint();
	}

	public boolean isMarkedPositionSet()
	{
		return markedPositionSet;
	}

	public double getMarkedPositionLat()
	{
		return markedLat;
	}

	public double getMarkedPositionLon()
	{
		return markedLon;
	}

	public double getMapCenterLonWgs()
	{
		return (view.left + view.right) / 2;
	}

	public double getMapCenterLatWgs()
	{
		return (view.bottom + view.top) / 2;
	}

	public void addWorkflowElement(MDWorkflowElement element, int order)
	{
		int idx = 0;
		while (idx < orders.size() && orders.get(idx) <= order)
			idx++;
		elements.add(idx, element);
		orders.add(idx, order);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		MDContext context = new MDContext(this, (Graphics2D) g);
		for (MDWorkflowElement element : elements)
		{
			try
			{
				element.render(context);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (markedPositionSet)
			context.renderPoint(markedLat, markedLon, Color.blue, Color.blue, null, "", 0, null);
	}
}
