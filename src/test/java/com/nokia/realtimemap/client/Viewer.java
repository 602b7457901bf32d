package com.nokia.realtimemap.client;

import com.navteq.RDF_Viewer.MapComponent;
import com.navteq.RDF_Viewer.RDFViewer;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The plug-in started as the host's main starts it, with a map of 800 by 600 pixels, and finders
 * for the parts of its panel.
 */
class Viewer
{
	Controller controller;
	Model model;
	MapComponent map;

	Viewer() throws Exception
	{
		// The plug-in starts with no arguments, and the returned controller is kept.
		controller = RDFViewer.start(new String[0]);
		// Controller.model is read by reflection, because the tests need the model behind the
		// panel.
		Field field = Controller.class.getDeclaredField("model");
		field.setAccessible(true);
		model = (Model) field.get(controller);
		map = controller.getMainComponent().getMapComponent();
		// 800 by 600 is the size ViewerTest paints into.
		map.setSize(800, 600);
	}

	static List<Component> all(Container container)
	{
		List<Component> components = new ArrayList<Component>();
		for (Component component : container.getComponents())
		{
			components.add(component);
			if (component instanceof Container)
				components.addAll(all((Container) component));
		}
		return components;
	}

	/** The index-th button of the panel whose text starts with text. */
	AbstractButton button(String text, int index)
	{
		for (Component component : all(controller.displayPanel))
		{
			// index only counts down on matching buttons, so the index-th match is returned.
			if (component instanceof AbstractButton && ((AbstractButton) component).getText().startsWith(text) && index-- == 0)
				return (AbstractButton) component;
		}
		throw new AssertionError("no button " + text);
	}

	/** The text field that follows the label with this text. */
	JTextField field(String label)
	{
		for (Component component : all(controller.displayPanel))
		{
			if (component instanceof JLabel && label.equals(((JLabel) component).getText()))
			{
				Container parent = component.getParent();
				for (int i = 0; i < parent.getComponentCount(); i++)
				{
					if (parent.getComponent(i) == component)
						return (JTextField) parent.getComponent(i + 1);
				}
			}
		}
		throw new AssertionError("no field " + label);
	}
}
