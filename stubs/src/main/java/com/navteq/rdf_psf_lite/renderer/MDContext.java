package com.navteq.rdf_psf_lite.renderer;

import com.navteq.RDF_Viewer.MapComponent;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.navteq.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the host viewer: draws onto the map component's graphics, each lat/lon mapped
 * linearly into the current view. The order and the other int and boolean arguments are ignored.
 */
public class MDContext
{
	private MapComponent mapComponent;
	private Graphics2D g;

	public MDContext(MapComponent mapComponent, Graphics2D g)
	{
		this.mapComponent = mapComponent;
		this.g = g;
	}

	public void renderPolyLine(double[] latLonZ, Color color, Color labelColor, BasicStroke stroke, String label, int order, boolean b, int i)
	{
		g.setColor(color);
		g.setStroke(stroke);
		Path2D path = path(latLonZ);
		g.draw(path);
		label(path.getBounds().x + 3, path.getBounds().y + path.getBounds().height - 3, labelColor, label);
	}

	public void renderPolygon(MapDisplayObjectPolygon polygon, Color color, Color fillColor, Color labelColor, BasicStroke stroke, String label, int order)
	{
		Path2D path = path(polygon.latLonZ);
		path.closePath();
		g.setColor(fillColor);
		g.fill(path);
		g.setColor(color);
		g.setStroke(stroke);
		g.draw(path);
		label(path.getBounds().x + 3, path.getBounds().y + path.getBounds().height - 3, labelColor, label);
	}

	public void renderPoint(double lat, double lon, Color color, Color labelColor, BasicStroke stroke, String label, int order, BufferedImage icon)
	{
		int x = (int) x(lon);
		int y = (int) y(lat);
		if (icon != null)
		{
			// the label goes below the icon, clear of the labels of points without one
			g.drawImage(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
			label(x - icon.getWidth() / 2, y + icon.getHeight() / 2 + 12, labelColor, label);
		}
		else
		{
			g.setColor(color);
			g.fillOval(x - 3, y - 3, 6, 6);
			label(x + 6, y - 6, labelColor, label);
		}
	}

	private Path2D path(double[] latLonZ)
	{
		Path2D path = new Path2D.Double();
		for (int i = 0; i < latLonZ.length; i += 3)
		{
			if (i == 0)
				path.moveTo(x(latLonZ[i + 1]), y(latLonZ[i]));
			else
				path.lineTo(x(latLonZ[i + 1]), y(latLonZ[i]));
		}
		return path;
	}

	private void label(int x, int y, Color color, String label)
	{
		if (label != null && label.length() > 0)
		{
			g.setColor(color);
			g.drawString(label, x, y);
		}
	}

	private double x(double lon)
	{
		WgsRectangle view = mapComponent.getCurrentMapRectangle();
		return (lon - view.left) / (view.right - view.left) * mapComponent.getWidth();
	}

	private double y(double lat)
	{
		WgsRectangle view = mapComponent.getCurrentMapRectangle();
		return (view.top - lat) / (view.top - view.bottom) * mapComponent.getHeight();
	}
}
