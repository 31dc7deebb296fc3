/*
 * Keeps a node's children pinned to a 3x3 grid of anchor points laid over the node's sprite.
 * setVertices places the nine anchors at the sprite's corners, edge midpoints and centre in global
 * coordinates. calculate is registered as the sprite's animator frame listener and runs
 * setVertices first. On its first run it binds each child to its nearest anchor plus an offset;
 * after that it moves every bound child to its anchor plus that offset. The anchor vectors are
 * shared by reference with the stored bindings, so moving an anchor carries its children.
 */
package io.syremex.xy.scene.components;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;

import java.util.Iterator;

public class SnapGrid extends ComponentAdapter {

    private Map<SceneNode, LocalVector> positions;
    private Array<Vector> anchors;

    @Override
    public void onInit() {
        // Without children or a sprite there is nothing to snap, so init calls destroyComponent
        // and returns before anchors or listeners are set up.
        if (node().children() == null || !node().hasSprite()) {
            node().destroyComponent();
            return;
        }

        onSceneChange();

        SceneNodeSprite sprite = node().sprite();
        if (sprite != null) {
            sprite.setAnimatorListeners(null, (frame) -> calculate(frame), null);
        }
    }


    @Override
    public void onSceneChange() {
        // Nine anchors, indices 0..8 in rows from bottom-left; positions are filled later by
        // setVertices. They are made once, as positions keeps them and setVertices moves them.
        if (anchors != null)
            return;
        anchors = new Array<>(9);
        for (int i = 0, c = anchors.capacity(); i < c; i++) {
            anchors.add(new Vector());
        }

    }

    @Override
    public void onChildAdded(SceneNode node) {
        // Anchors are created on demand here so setVertices has vectors to write into.
        if (anchors == null)
            onInit();

        setVertices();
    }

    @Override
    public void onChildRemoved(SceneNode node) {
        setVertices();
    }

    @Override
    public void draw(Shaper shaper, float vertices[], SceneNode caller) {
        // Draws only for its own node: a grey outline through anchors 0, 6, 8 and 2, plus the
        // middle vertical line from 1 to 7 and the horizontal line from 3 to 5, then the given
        // vertices.
        if (anchors == null)
            return;
        if (caller != node())
            return;


        shaper.thickness(1f);
        shaper.color(200, 200, 200, 1);
        Vector a = anchors.get(0);
        Vector b = anchors.get(6);
        shaper.line(a.x, a.y, b.x, b.y);

        a = b;
        b = anchors.get(8);
        shaper.line(a.x, a.y, b.x, b.y);

        a = b;
        b = anchors.get(2);
        shaper.line(a.x, a.y, b.x, b.y);

        a = b;
        b = anchors.get(0);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(1);
        b = anchors.get(7);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(3);
        b = anchors.get(5);
        shaper.line(a.x, a.y, b.x, b.y);


        shaper.draw(vertices);
    }

    private void calculate(int frame) {
        setVertices();

        // The first run builds the binding map, so children added afterwards get no entry and are
        // not moved.
        if (positions == null) {
            positions = new Map<>(node().children().size());

            for (SceneNode child : node().children()) {
                LocalVector lv = positions.get(child);
                if (lv == null) {
                    // get closer anchor
                    Vector anchorPosition = findCloserAnchor(child.position());

                    // get offset regarding anchor position
                    Vector offset = new Vector(child.position());
                    // Example: a child at (110, 40) whose nearest anchor is at (100, 50) stores
                    // the offset (10, -10).
                    offset.sub(anchorPosition);

                    lv = new LocalVector(anchorPosition, offset);
                    positions.put(child, lv);

                    // Anchor plus offset here equals the child's original position, so binding
                    // does not move it.
                    child.position().to(lv.anchor);
                    child.position().add(lv.position);
                }
            }

        } else {
            // setVertices has just moved the anchors, and lv.anchor is the same vector object, so
            // each child follows its anchor while keeping its offset.
            for (SceneNode child : node().children()) {
                LocalVector lv = positions.get(child);
                if (lv != null) {
                    child.position().to(lv.anchor);
                    child.position().add(lv.position);
                }
            }
        }
    }

    private Vector findCloserAnchor(Vector v) {
        Iterator<Vector> iter = anchors.iterator();
        // Linear scan over the nine anchors; on a tie the earlier anchor wins, because only a
        // strictly smaller distance replaces it.
        float distance = Float.MAX_VALUE;
        Vector closerAnchorPosition = null;
        while (iter.hasNext()) {
            Vector item = iter.next();
            float dist = item.distance(v);
            if (dist < distance) {
                closerAnchorPosition = item;
                distance = dist;
            }
        }
        return closerAnchorPosition;
    }

    private void setVertices() {
        if (node().sprite() == null)
            return;

        Vector mv;
        float spriteWidth = node().spriteWidth();
        float spriteHeight = node().spriteHeight();
        // The global position is treated as the sprite centre, so half the size is subtracted to
        // reach the lower-left corner.
        float left = node().globalTransform().p.x - (spriteWidth * 0.5f);
        float bottom = node().globalTransform().p.y - (spriteHeight * 0.5f);

        // 3x3 grid of anchors, row by row from bottom-left
        int vi = 0;
        // Example: centre (0, 0) and size 100x60 give rows at y -30, 0 and 30 and columns at x
        // -50, 0 and 50, so anchor 4 is the centre.
        for (int row = 0; row < 3; row++) {
            float x = left;
            for (int column = 0; column < 3; column++) {

                mv = anchors.get(vi);
                mv.to(x, bottom);

                x += spriteWidth * 0.5f;
                vi++;
            }
            bottom += spriteHeight * 0.5f;
        }
    }

    /**
     * Pairs a shared anchor vector with one child's fixed offset from it.
     */
    private final static class LocalVector {
        Vector anchor;
        Vector position;

        LocalVector(Vector anchor, Vector position) {
            this.anchor = anchor;
            this.position = position;
        }
    }
}
