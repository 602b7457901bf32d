package com.navteq.rdf_psf_lite.renderer;

/**
 * Stand-in for the host viewer: a layer that the map paints in its order.
 */
public interface MDWorkflowElement
{
	void render(MDContext context) throws Exception;
}
