/*
 * Keeps a group of bodied child nodes, one center node and the rest extremities, hidden until show
 * places them around a point and launches them. onInit records each extremity's local position and
 * the center's offset, then hides everything. show enables the nodes, positions the extremities
 * relative to the given point (mirroring x when inverted), zeroes their velocities and gives only
 * the center a clamped impulse. hide deactivates them again and stops the optional emitter.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.components.animation.ParticlesEmitter;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class RagDoll extends ComponentAdapter {

    public String centerOfMass;
    public String particlesEmitter;

    private Vector centerOffset;
    private SceneNode centerNode;
    private Array<SceneNode> extremities;
    private Array<Vector> localPositions;
    private ParticlesEmitter emitter;

    @Override
    public void onInit() {
        // The center is searched from the scene root, whereas the emitter is searched below this
        // node.
        centerNode = scene().root().findByHashString(centerOfMass);
        if (!hasChildren() || centerNode == null) {
            node().removeFromScene();
            return;
        }
        centerOffset = new Vector(centerNode.localTransform().p);
        // Sized for every child but the center.
        extremities = new Array<>(node().children().size() - 1);
        localPositions = new Array<>(extremities.capacity());
        for (SceneNode node : this.node().children()) {
            // Children without a body are skipped entirely, so show never places them.
            if (!node.hasBody()) continue;
            node.body().setKeepAlive(true);
            if (!node.equals(centerNode)) {
                // localPositions and extremities are filled in step, so index i in one matches
                // index i in the other.
                localPositions.add(new Vector(node.localTransform().p));
                extremities.add(node);
            }
        }

        final SceneNode particlesEmitterNode = node().findByHashString(particlesEmitter);
        if (particlesEmitterNode != null && particlesEmitterNode.component() instanceof ParticlesEmitter) {
            emitter = (ParticlesEmitter) particlesEmitterNode.component();
        }

        hide();
    }

    public void hide() {
        // Any exception is only logged, so a failure part way leaves the remaining nodes active.
        try {
            centerNode.body().setActive(false);
            centerNode.disable();
            for (SceneNode child : this.extremities) {
                child.body().setActive(false);
                child.disable();
            }
            if (emitter != null) {
                emitter.stop();
            }
        } catch (Exception ex) {
            Logger.trace(ex);
        }
    }

    public void show(Vector position, Vector velocity, boolean inverted) {
        final float xDiff = position.x - centerNode.globalTransform().p.x;
        final float yDiff = position.y - centerNode.globalTransform().p.y;

        if (emitter != null) {
            emitter.emit(position);
        }

        centerNode.enable();
        centerNode.body().setActive(true);
        // The center is placed with angle 0 and no velocity, whatever its previous state.
        centerNode.body().setTransform(position.x, position.y, 0f);
        centerNode.body().setLinearVelocity(0f, 0f);
        centerNode.last();
        centerNode.sprite().setInverted(inverted);

        // Mirrors the x offsets only. An x offset of 0.3 from the center becomes -0.3 when inverted.
        final int invert = inverted ? -1 : 1;
        int i, len;

        // Example: center offset y 2, an extremity's local y 2.5 and position.y 5 place it at y
        // 5.5, inverted or not.
        for (i = 0, len = extremities.size(); i < len; i++) {
            SceneNode node = extremities.get(i);
            Vector localPosition = localPositions.get(i);
            node.enable();
            node.body().setActive(true);
            // Extremities are placed at their stored offset from the center, not from the center
            // node's current position.
            node.body().setTransform(
                    position.x + (localPosition.x - centerOffset.x) * invert,
                    position.y + localPosition.y - centerOffset.y,
                    0f
            );
            node.body().setLinearVelocity(0f, 0f);
            node.last();
            node.sprite().setInverted(inverted);
        }

        if (velocity != null) {
            // Each impulse component is limited to the range -1 to 1; for example, (3, -0.5)
            // becomes (1, -0.5). Only the center receives it, and the extremities start at rest.
            Vector.CACHED_1.to(-1f, -1f);
            Vector.CACHED_2.to(1f, 1f);
            velocity.clamp(Vector.CACHED_1, Vector.CACHED_2);
            centerNode.body().applyLinearImpulse(velocity, true);
        }
    }

}
