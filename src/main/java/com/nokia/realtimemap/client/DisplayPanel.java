/*
 * Builds the map client's side control panel: a service domain field, grid and tile settings, and
 * two blocks of layer checkboxes, one for GDFDB and one for RDF. Each block has most actual,
 * device and change set columns. Every control writes straight into the shared Model, or into the
 * static Model.SERVER_URL, and then either asks the model to regenerate grids or tile ids, fetches
 * a tile, or repaints the controller's main component. Edits in the toolbar's goto field flow back
 * through updateSelectedLocation, which refreshes the tile id fields and hands the new pair to the
 * model.
 */
package com.nokia.realtimemap.client;

import com.navteq.rdf_psf_lite.Map;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DisplayPanel extends JPanel {

	private static final long serialVersionUID = -8583527204577760686L;

	/**
	 * Used to reach the main component, its RDF toolbar's goto field and the Map that
	 * checkDBVersion queries.
	 */
	private Controller controller;

	/**
	 * Shared state that every listener in this panel writes into; the drawing code reads these
	 * flags and values.
	 */
	private Model model;

	/**
	 * Edits to this field go straight into the static Model.SERVER_URL, so they affect every user
	 * of that field, not only this model.
	 */
	private JTextField		gdfDomainTextField;
	private JTextField		rdfDomainTextField;

	private JCheckBox 		showGrid;

	private JCheckBox 		showFill;

	/**
	 * The X and Y tile fields are always read together and passed to model.setGetTxTy as one pair,
	 * whichever of the two was edited.
	 */
	private JTextField 		m_ptrGetTileXTextField;
	
	private JTextField 		m_ptrGetTileYTextField;

	/**
	 * Each layer checkbox is copied one to one into the Model field of the same name, grouped by
	 * source (GDFDB, RDF) and by column (most actual, device, change sets).
	 */
	private JCheckBox		showRTMGeometryMostActualGDFDB;
	private JCheckBox		showRTMSpeedLimitMostActualGDFDB;
	private JCheckBox		showRTMNetworkIdsMostActualGDFDB;

	private JCheckBox		showRTMGeometryDeviceGDFDB;
	private JCheckBox		showRTMSpeedLimitDeviceGDFDB;
	private JCheckBox		showRTMNetworkIdsDeviceGDFDB;

	private JCheckBox		showRTMGeometryChangeSetsGDFDB;
	private JCheckBox		showRTMSpeedLimitChangeSetsGDFDB;
	private JCheckBox		showRTMNetworkIdsChangeSetsGDFDB;

	private JCheckBox		showRTMGeometryMostActualRDF;
	private JCheckBox		showRTMSpeedLimitMostActualRDF;
	private JCheckBox		showRTMNetworkIdsMostActualRDF;

	private JCheckBox		showRTMGeometryDeviceRDF;
	private JCheckBox		showRTMSpeedLimitDeviceRDF;
	private JCheckBox		showRTMNetworkIdsDeviceRDF;

	private JCheckBox		showRTMGeometryChangeSetsRDF;
	private JCheckBox		showRTMSpeedLimitChangeSetsRDF;
	private JCheckBox		showRTMNetworkIdsChangeSetsRDF;

	/**
	 * The column header labels are public and each starts with model.redDot as its icon; the
	 * device labels embed model.deviceMapVersion as it stood when the panel was built.
	 */
	public JLabel jLabelMostActualGDFDB;
	public JLabel jLabelDeviceVersionGDFDB;
	public JLabel jLabelChangeSetsGDFDB;
	public JLabel jLabelMostActualRDF;
	public JLabel jLabelDeviceVersionRDF;
	public JLabel jLabelChangeSetsRDF;

	/**
	 * Stores both collaborators before init runs, because init and its listeners read them
	 * straight away.
	 */
	public DisplayPanel(Controller controller, Model model) {
		this.controller = controller;
		this.model = model;
		this.init();
	}

	private void init(){

		// Hooks the goto field only when the controller and its main component exist; inserts and
		// attribute changes refresh the tile fields, while a removal does nothing, so deleting
		// text leaves the last selection in place.
		if(controller!=null
		 		&&controller.getMainComponent()!=null)
			controller.getMainComponent().
				getRdfToolBar().getGotoTextField().
					getDocument().addDocumentListener(new DocumentListener(){
						public void changedUpdate(DocumentEvent e) {
							// The tile fields this writes are created further down in init.
							updateSelectedLocation();
						}
						public void removeUpdate(DocumentEvent e) {
							
						}
						public void insertUpdate(DocumentEvent e) {
							updateSelectedLocation();
						}
					
					});

		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel();
		// Stacks the domain, settings, GDFDB and RDF blocks top to bottom; the result is placed at
		// NORTH of mainPanel, so the blocks keep their preferred heights.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

		// check device/ db version
		this.checkDBVersion();
		
		JPanel domainPanel = new JPanel();
		domainPanel.setBorder(new TitledBorder(""));
		domainPanel.setLayout(new BoxLayout(domainPanel, BoxLayout.X_AXIS));
		JLabel gdfDomainLabel = new JLabel("RTM Service Domain: ");
		// Starts from the current static value, so the field and Model.SERVER_URL agree on open.
		gdfDomainTextField = new JTextField(Model.SERVER_URL);
		gdfDomainTextField.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void removeUpdate(DocumentEvent e) {
				// A blank or all-space text is ignored, so Model.SERVER_URL keeps its last
				// non-blank value; for example, clearing the field and typing "  " leaves the old
				// domain, and trimming drops spaces around a typed one.
				if(gdfDomainTextField.getText()!=null
						&&gdfDomainTextField.getText().trim().length()>0)
					Model.SERVER_URL = gdfDomainTextField.getText().trim();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if(gdfDomainTextField.getText()!=null
						&&gdfDomainTextField.getText().trim().length()>0)
					Model.SERVER_URL = gdfDomainTextField.getText().trim();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if(gdfDomainTextField.getText()!=null
						&&gdfDomainTextField.getText().trim().length()>0)
					Model.SERVER_URL = gdfDomainTextField.getText().trim();
			}
			
		});
		domainPanel.add(gdfDomainLabel);
		domainPanel.add(gdfDomainTextField);
		contentPanel.add(domainPanel);

		JPanel settingPanel = new JPanel();
		settingPanel.setBorder(new TitledBorder(""));
		settingPanel.setLayout(new GridLayout(0,1,0,3));
		// Label text shows the zoom level from GDFDBRTMTileParser.RTM_ZOOM_LEVEL.
		showGrid = new JCheckBox("Show Grids Tiling level "+GDFDBRTMTileParser.RTM_ZOOM_LEVEL + " (woldview: level 0)");
		showGrid.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Grids are regenerated only when the box is ticked; unticking just clears the
				// flag and leaves any redraw to a later repaint.
				model.showGrid = showGrid.isSelected();
				if(model.showGrid){
					model.generateMapViewGrids();
				}
			}
			
		});
		settingPanel.add(showGrid);
		
		showFill = new JCheckBox("Fill selected Grids");
		showFill.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a flag for the painter, so a repaint is enough to show or hide the fill.
				model.showFill = showFill.isSelected();
				model.controller.mainComponent.repaint();
			}
			
		});
		settingPanel.add(showFill);

		JPanel tilePanel = new JPanel();
        tilePanel.setLayout(new BoxLayout(tilePanel, BoxLayout.X_AXIS));
		
		JLabel getXLabel = new JLabel("Get Tile X: ");
		m_ptrGetTileXTextField = new JTextField();
		// The initial X id is index 0 of generateTileIds for the currently selected latitude and
		// longitude; the Y field below takes index 1 of the same call.
		m_ptrGetTileXTextField.setText(""+model.generateTileIds(model.getSelectedLatLon()[0], model.getSelectedLatLon()[1])[0]);
		m_ptrGetTileXTextField.setHorizontalAlignment(JTextField.RIGHT);
		
		m_ptrGetTileXTextField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
					// Enter in either field sends both values; parsing both fields at once means
					// an edit to X also re-sends the current Y.
					model.setGetTxTy(Integer.valueOf(m_ptrGetTileXTextField.getText()), Integer.valueOf(m_ptrGetTileYTextField.getText()));
				} catch (NumberFormatException ex) {
					// a field that holds no whole number yet leaves the model at the last pair
				}
			}
		});

		// Key release is used so the field text already includes the typed character when it is
		// parsed, giving live updates without pressing Enter.
		m_ptrGetTileXTextField.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				try {
					// Integer.valueOf rejects text such as "" or "-" while the user is still
					// typing, so that keystroke changes nothing in the model.
					model.setGetTxTy(Integer.valueOf(m_ptrGetTileXTextField.getText()), Integer.valueOf(m_ptrGetTileYTextField.getText()));
				} catch (NumberFormatException ex) {
					// a field that holds no whole number yet leaves the model at the last pair
				}
			}
			
		});
		
		tilePanel.add(getXLabel);
		tilePanel.add(m_ptrGetTileXTextField);
		
		JLabel getYLabel = new JLabel("Get Tile Y: ");
		m_ptrGetTileYTextField = new JTextField();
		// Repeats the same generateTileIds call as the X field and takes element 1.
		m_ptrGetTileYTextField.setText(""+model.generateTileIds(model.getSelectedLatLon()[0], model.getSelectedLatLon()[1])[1]);
		m_ptrGetTileYTextField.setHorizontalAlignment(JTextField.RIGHT);
		// Mirrors the X field: Enter and key release both send the full X, Y pair.
		m_ptrGetTileYTextField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
					model.setGetTxTy(Integer.valueOf(m_ptrGetTileXTextField.getText()), Integer.valueOf(m_ptrGetTileYTextField.getText()));
				} catch (NumberFormatException ex) {
					// a field that holds no whole number yet leaves the model at the last pair
				}
			}
		});
		m_ptrGetTileYTextField.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				try {
					model.setGetTxTy(Integer.valueOf(m_ptrGetTileXTextField.getText()), Integer.valueOf(m_ptrGetTileYTextField.getText()));
				} catch (NumberFormatException ex) {
					// a field that holds no whole number yet leaves the model at the last pair
				}
			}
			
		});

		tilePanel.add(getYLabel);
		tilePanel.add(m_ptrGetTileYTextField);

		
		JLabel tileXExpansion = new JLabel("Tile X Expansion: ");
		final JTextField tileXTF = new JTextField();
		// Starts from the model's current expansion so the field matches the model on open.
		tileXTF.setText(""+model.tileXExpansion);
		tileXTF.setHorizontalAlignment(JTextField.RIGHT);
		// Document events fire on every character, so the expansion follows the text as it is
		// typed.
		tileXTF.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void removeUpdate(DocumentEvent e) {
				// A deletion is handled exactly like an insertion by re-parsing the whole text;
				// for example, deleting the "2" from "12" sets the expansion to 1.
				insertUpdate(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Each insert or removal parses the whole field and reapplies the selected tile
				// ids right away.
				try {
					model.tileXExpansion = Integer.valueOf(tileXTF.getText());
					model.applySelectedTileIds();
				} catch (NumberFormatException ex) {
					// an empty field or a lone sign leaves the last expansion
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// Attribute changes, such as style edits, re-parse the field the same way.
				model.tileXExpansion = Integer.valueOf(tileXTF.getText());
				model.applySelectedTileIds();
			}
		});
		tilePanel.add(tileXExpansion);
		tilePanel.add(tileXTF);
		
		JLabel tileYExpansion = new JLabel("Tile Y Expansion: ");
		final JTextField tileYTF = new JTextField();
		// Same handling as the X expansion field, feeding model.tileYExpansion.
		tileYTF.setText(""+model.tileYExpansion);
		tileYTF.setHorizontalAlignment(JTextField.RIGHT);
		tileYTF.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void removeUpdate(DocumentEvent e) {
				// Removal re-parses through insertUpdate, just as for X.
				insertUpdate(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Same as the X expansion: the whole field is parsed and the tile selection is
				// reapplied on each insert or removal.
				try {
					model.tileYExpansion = Integer.valueOf(tileYTF.getText());
					model.applySelectedTileIds();
				} catch (NumberFormatException ex) {
					// an empty field or a lone sign leaves the last expansion
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// Attribute changes re-parse and reapply, as in the X field.
				model.tileYExpansion = Integer.valueOf(tileYTF.getText());
				model.applySelectedTileIds();
			}
		});
		tilePanel.add(tileYExpansion);
		tilePanel.add(tileYTF);
		
		// Nests the tile row inside the settings grid, so it becomes one more grid row below the
		// two checkboxes.
		settingPanel.add(tilePanel);
		
		contentPanel.add(settingPanel);

		// rdf && gdfdb
		JPanel gdfdbPanel = this.generateGDFDBPanel();
		// GDFDB block first, RDF block below it, in this fixed order.
		contentPanel.add(gdfdbPanel);
		
		JPanel rdfPanel = this.generateRDFPanel();
		contentPanel.add(rdfPanel);

		// add main panel
		mainPanel.add(contentPanel,BorderLayout.NORTH);
		add(mainPanel);
	}
	
	/**
	 * Builds a three-column grid (most actual, device, change sets). Each column holds a header
	 * label and three checkboxes, each of which sets its model flag and repaints; below the grid
	 * is a button that fetches the GDFDB tile.
	 */
	private JPanel generateGDFDBPanel(){

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// GridLayout(1,3) fixes one row of three equal columns; each column panel uses
		// GridLayout(0,1), so its rows grow with the components added.
		JPanel gdfDBPanel = new JPanel(new GridLayout(1,3));
		gdfDBPanel.setBorder(new TitledBorder("RTM in GDFDB"));
		JPanel panelMostActualVersion = new JPanel(new GridLayout(0,1));
		JPanel panelDeviceVersion = new JPanel(new GridLayout(0,1));
		JPanel panelIntersect = new JPanel(new GridLayout(0,1));

		jLabelMostActualGDFDB = new JLabel("<html><b>Most Actual Version</b></html>");
		// The version is fixed into the HTML at creation; if deviceMapVersion changes later, this
		// text does not follow.
		jLabelDeviceVersionGDFDB = new JLabel("<html><b>Device Version <font color=gray>["+model.deviceMapVersion+"]</font ></b></html>");
		jLabelChangeSetsGDFDB = new JLabel("<html><b>Change Sets</b></html>");
		
		// All three headers start with the red dot; any later icon change has to be made through
		// the public label fields.
		jLabelMostActualGDFDB.setIcon(model.redDot);
		jLabelDeviceVersionGDFDB.setIcon(model.redDot);
		jLabelChangeSetsGDFDB.setIcon(model.redDot);

		panelMostActualVersion.add(jLabelMostActualGDFDB);
		panelDeviceVersion.add(jLabelDeviceVersionGDFDB);
		panelIntersect.add(jLabelChangeSetsGDFDB);
		gdfDBPanel.add(panelMostActualVersion);
		gdfDBPanel.add(panelDeviceVersion);
		gdfDBPanel.add(panelIntersect);

		showRTMGeometryMostActualGDFDB = new JCheckBox("Show RTM Geometry");
		showRTMGeometryMostActualGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				// Each checkbox handler follows the same two steps: copy the selection into the
				// model flag, then repaint, so the painter sees the new flag on its next pass.
				model.showRTMGeometryMostActualGDFDB = showRTMGeometryMostActualGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMGeometryMostActualGDFDB);

		showRTMSpeedLimitMostActualGDFDB = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitMostActualGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitMostActualGDFDB = showRTMSpeedLimitMostActualGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMSpeedLimitMostActualGDFDB);

		showRTMNetworkIdsMostActualGDFDB = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsMostActualGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsMostActualGDFDB = showRTMNetworkIdsMostActualGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMNetworkIdsMostActualGDFDB);


		showRTMGeometryDeviceGDFDB = new JCheckBox("Show RTM Geometry");
		showRTMGeometryDeviceGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMGeometryDeviceGDFDB = showRTMGeometryDeviceGDFDB.isSelected();

				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMGeometryDeviceGDFDB);
		
		showRTMSpeedLimitDeviceGDFDB = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitDeviceGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitDeviceGDFDB = showRTMSpeedLimitDeviceGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMSpeedLimitDeviceGDFDB);
		
		showRTMNetworkIdsDeviceGDFDB = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsDeviceGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsDeviceGDFDB = showRTMNetworkIdsDeviceGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMNetworkIdsDeviceGDFDB);

		showRTMGeometryChangeSetsGDFDB = new JCheckBox("Show RTM Geometry");
		showRTMGeometryChangeSetsGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMGeometryChangeSetsGDFDB = showRTMGeometryChangeSetsGDFDB.isSelected();

				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelIntersect.add(showRTMGeometryChangeSetsGDFDB);

		showRTMSpeedLimitChangeSetsGDFDB = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitChangeSetsGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitChangeSetsGDFDB = showRTMSpeedLimitChangeSetsGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelIntersect.add(showRTMSpeedLimitChangeSetsGDFDB);
		
		showRTMNetworkIdsChangeSetsGDFDB = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsChangeSetsGDFDB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsChangeSetsGDFDB = showRTMNetworkIdsChangeSetsGDFDB.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelIntersect.add(showRTMNetworkIdsChangeSetsGDFDB);

		JPanel gdfDBButtonPanel = new JPanel(new BorderLayout());
		// Fetching happens through the model, which works on the tile pair last passed to
		// setGetTxTy.
		JButton getBinaryButton = new JButton("Get Binary Tile from RTM Service");
		getBinaryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.getGDFDBRTMBinary();
			}});
		gdfDBButtonPanel.add(getBinaryButton);
		
		panel.add(gdfDBPanel);
		panel.add(gdfDBButtonPanel);
		
		return panel;

	}

	/**
	 * Same column and checkbox layout as the GDFDB block, but writing the RDF flags; its button
	 * area has two rows, one to fetch the RDF tile and one to load a tile from a file.
	 */
	private JPanel generateRDFPanel(){

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JPanel rdfPanel = new JPanel(new GridLayout(1,3));
		rdfPanel.setBorder(new TitledBorder("RTM in RDF"));
		JPanel panelMostActualVersion = new JPanel(new GridLayout(0,1));
		JPanel panelDeviceVersion = new JPanel(new GridLayout(0,1));
		JPanel panelIntersect = new JPanel(new GridLayout(0,1));

		jLabelMostActualRDF = new JLabel("<html><b>Most Actual Version</b></html>");
		// Same device version text as the GDFDB block, taken from the same model field.
		jLabelDeviceVersionRDF = new JLabel("<html><b>Device Version <font color=gray>["+model.deviceMapVersion+"]</font ></b></html>");
		jLabelChangeSetsRDF = new JLabel("<html><b>Change Sets</b></html>");
		
		jLabelMostActualRDF.setIcon(model.redDot);
		jLabelDeviceVersionRDF.setIcon(model.redDot);
		jLabelChangeSetsRDF.setIcon(model.redDot);

		panelMostActualVersion.add(jLabelMostActualRDF);
		panelDeviceVersion.add(jLabelDeviceVersionRDF);
		panelIntersect.add(jLabelChangeSetsRDF);
		rdfPanel.add(panelMostActualVersion);
		rdfPanel.add(panelDeviceVersion);
		rdfPanel.add(panelIntersect);

		showRTMGeometryMostActualRDF = new JCheckBox("Show RTM Geometry");
		showRTMGeometryMostActualRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMGeometryMostActualRDF = showRTMGeometryMostActualRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMGeometryMostActualRDF);
		
		showRTMSpeedLimitMostActualRDF = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitMostActualRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitMostActualRDF = showRTMSpeedLimitMostActualRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMSpeedLimitMostActualRDF);

		showRTMNetworkIdsMostActualRDF = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsMostActualRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsMostActualRDF = showRTMNetworkIdsMostActualRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelMostActualVersion.add(showRTMNetworkIdsMostActualRDF);


		showRTMGeometryDeviceRDF = new JCheckBox("Show RTM Geometry");
		showRTMGeometryDeviceRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMGeometryDeviceRDF = showRTMGeometryDeviceRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMGeometryDeviceRDF);
		
		showRTMSpeedLimitDeviceRDF = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitDeviceRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitDeviceRDF = showRTMSpeedLimitDeviceRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMSpeedLimitDeviceRDF);
		
		showRTMNetworkIdsDeviceRDF = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsDeviceRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsDeviceRDF = showRTMNetworkIdsDeviceRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelDeviceVersion.add(showRTMNetworkIdsDeviceRDF);

		showRTMGeometryChangeSetsRDF = new JCheckBox("Show RTM Geometry");
		showRTMGeometryChangeSetsRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMGeometryChangeSetsRDF = showRTMGeometryChangeSetsRDF.isSelected();

				model.controller.getMainComponent().repaint();
			}
			
		});
		panelIntersect.add(showRTMGeometryChangeSetsRDF);
		
		showRTMSpeedLimitChangeSetsRDF = new JCheckBox("Show RTM Speed Limits");
		showRTMSpeedLimitChangeSetsRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMSpeedLimitChangeSetsRDF = showRTMSpeedLimitChangeSetsRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelIntersect.add(showRTMSpeedLimitChangeSetsRDF);
		
		showRTMNetworkIdsChangeSetsRDF = new JCheckBox("Show RTM Link-PVIDs");
		showRTMNetworkIdsChangeSetsRDF.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				model.showRTMNetworkIdsChangeSetsRDF = showRTMNetworkIdsChangeSetsRDF.isSelected();
				
				model.controller.getMainComponent().repaint();
				
			}
			
		});
		panelIntersect.add(showRTMNetworkIdsChangeSetsRDF);

		// GridLayout(2,1,0,3) stacks the two buttons with a 3 pixel vertical gap and gives them
		// equal sizes.
		JPanel rdfButtonPanel = new JPanel(new GridLayout(2,1,0,3));
		JButton getBinaryButton = new JButton("Get Binary Tile from RTM Service");
		getBinaryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.getRDFRTMBinary();
			}});
		rdfButtonPanel.add(getBinaryButton);

        JButton ptrBinaryFromFileButton = new JButton();
        ptrBinaryFromFileButton.setText("Load Binary Tile from File");
        ptrBinaryFromFileButton.setPreferredSize(new Dimension(20,20));
        ptrBinaryFromFileButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// The file dialog opens on the event thread and blocks this handler until the user
				// closes it.
				loadBinaryFromFile(evt);
			}});
        rdfButtonPanel.add(ptrBinaryFromFileButton);

		panel.add(rdfPanel);
		panel.add(rdfButtonPanel);

		return panel;
		
	}
	
	/**
	 * Reads the data release date from RDF_VERSION_INFO, when that table exists, and turns it into
	 * model.deviceMapVersion; with no table, no rows or a date of any other length, the model
	 * value is left as it was.
	 */
	public void checkDBVersion(){
		// Reaches the Map through controller.mainComponent, so the controller must be set before
		// this runs.
		Map map = controller.mainComponent.map;
		try{
			boolean versionTableExists = map.tableExists("RDF_VERSION_INFO");
			if(versionTableExists){
				PreparedStatement ps = map.prepareForAnyDB("SELECT DATA_RELEASE_DATE FROM RDF_VERSION_INFO");
				String dataVersionDate = "";
				ResultSet rs = ps.executeQuery();
				// Every row overwrites dataVersionDate, so only the last row returned decides the
				// version.
				while(rs.next()){
					dataVersionDate = rs.getString(1);
				}
				// Only a 4-character date is converted: its last two characters go after "20" and
				// its first two follow. For example, "1209" gives "20" + "09" + "12" = "200912".
				if(dataVersionDate.length()==4)
					model.deviceMapVersion="20"+dataVersionDate.substring(2)+dataVersionDate.substring(0,2);
				rs.close();
				ps.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called when the goto field changes. It regenerates grids only while they are shown, then
	 * recomputes the tile ids for the selected latitude and longitude and pushes them to the
	 * model.
	 */
	public void updateSelectedLocation(){
		
		if(model.showGrid){
			model.generateMapViewGrids();
		}
		
		// Each line calls generateTileIds again and keeps one element: index 0 for X and index 1
		// for Y.
		m_ptrGetTileXTextField.setText(""+model.generateTileIds(model.getSelectedLatLon()[0], model.getSelectedLatLon()[1])[0]);
		m_ptrGetTileYTextField.setText(""+model.generateTileIds(model.getSelectedLatLon()[0], model.getSelectedLatLon()[1])[1]);
		// setText does not fire the fields' action or key listeners, so the new pair must be sent
		// to the model here explicitly.
		model.setGetTxTy(Integer.valueOf(m_ptrGetTileXTextField.getText()), Integer.valueOf(m_ptrGetTileYTextField.getText()));

	}
	
	/**
	 * Opens a single-file chooser in the model's last load directory and, only if the user
	 * approves a file, passes its absolute path to model.getBinaryFromFile; cancelling leaves the
	 * model untouched.
	 */
	private void loadBinaryFromFile(ActionEvent evt){
		String strSourceFile = null;
		JFileChooser ptrFileChooser = new JFileChooser();
        ptrFileChooser.setDialogTitle("Select source file");
        ptrFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        ptrFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ptrFileChooser.setCurrentDirectory(new File(model.getLoadBinaryFromFilePath()));
        ptrFileChooser.setMultiSelectionEnabled(false);
        if (ptrFileChooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
        	strSourceFile = ptrFileChooser.getSelectedFile().getAbsolutePath();
        }
        // The null check covers a cancelled dialog, where strSourceFile keeps its initial null; a
        // blank path is skipped as well.
        if(strSourceFile!=null
        		&&strSourceFile.trim().length()>0){
        	model.getBinaryFromFile(strSourceFile);
		}
	}
}
