package co.teldanex.darcade.framework;

import co.teldanex.syremex.ComponentAdapterExtended;

/**
 * Marks its node as a collectible. The character hides it when it touches it; each item counts
 * as one view.
 */
public class Item extends ComponentAdapterExtended {

}
