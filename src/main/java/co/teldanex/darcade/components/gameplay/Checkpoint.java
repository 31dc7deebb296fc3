package co.teldanex.darcade.components.gameplay;

import io.syremex.xy.scene.ComponentAdapter;

/**
 * Marks a child of "Checkpoints" as a checkpoint: the character respawns at its node's position,
 * and reaching the trigger under it advances the session. Child order is checkpoint order.
 */
public class Checkpoint extends ComponentAdapter {
}
