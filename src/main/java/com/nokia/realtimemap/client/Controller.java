/*
 * A plugin that sets up a map view. init1 keeps the plugin name, the session properties and a
 * logger. init2 then builds the Model over the host component's map, creates a MapRenderer, and
 * registers a DisplayPanel under "Tools". init2 reads the state that init1 stored, so init1 must
 * be called first.
 */
package com.nokia.realtimemap.client;

import com.navteq.RDF_Viewer.Plugin;
import com.navteq.RDF_Viewer.RDFViewerComponent;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements Plugin
{
	public RDFViewerComponent	   mainComponent;
	private String				   name;
	private Properties				   userSessionState;
    public  DisplayPanel           displayPanel;
    private Model 	               model;

    Logger logger ;
	//Used to initialize Model
	@Override
	public void init1(String name, Element config, Properties userSessionState) throws Exception
	{
		this.name = name;
		this.userSessionState = userSessionState;
		this.logger = Logger.getLogger(this.getClass());
	}
	
	//Used to initialize Controller and View
	@Override
	public void init2(RDFViewerComponent mainComponent) throws Exception
	{
		this.mainComponent = mainComponent;
		model = new Model(this, userSessionState, mainComponent.getMap());
		model.map = mainComponent.getMap();
		
		new MapRenderer(mainComponent, model);

        displayPanel = new DisplayPanel(this, model);
        displayPanel.setName(name);
		mainComponent.pluginWindowRegister(displayPanel, "Tools");
	}
    @Override
    public void shutdown()
    {
    }
    public RDFViewerComponent getMainComponent()
    {
	    return mainComponent;
    }
    public void log(String logStr){
        // The logger is null until init1 has run, so calling log before then fails.
        logger.info(logStr);
    }
}
