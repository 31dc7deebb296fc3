package co.teldanex.darcade.framework;

import co.teldanex.syremex.ComponentAdapterExtended;

/**
 * A component on a node with a dynamic body that others move through this component rather
 * than through the body.
 */
public class Player extends ComponentAdapterExtended {

	public void setLinearVelocity(float vx, float vy) {
		node().body().setLinearVelocity(vx, vy);
	}
}
