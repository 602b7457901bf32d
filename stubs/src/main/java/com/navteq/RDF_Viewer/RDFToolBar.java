package com.navteq.RDF_Viewer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Stand-in for the host viewer: its tool bar, holding the goto field in which the map writes the
 * clicked position.
 */
public class RDFToolBar extends JToolBar
{
	private JTextField gotoTextField = new JTextField(30);

	public RDFToolBar()
	{
		add(new JLabel("Goto (lat / lon): "));
		add(gotoTextField);
	}

	public JTextField getGotoTextField()
	{
		return gotoTextField;
	}
}
