/*
 * Describes one scene node and its subtree for storage, in a binary form through DataFile and in a
 * JSON form. write emits a version int, then the node's own fields, then each optional part behind
 * a boolean presence flag, and ends with the children. Each child is written as a full
 * NodeDefinition, so the tree is stored depth-first. read mirrors that sequence and rebuilds the
 * children recursively. Any change to the order on one side must be matched on the other.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;

import java.io.IOException;

public class NodeDefinition implements DataFile.Entity {

    /** Group number identifier, -1 when not set */
    public int groupId = -1;

    /** A string identifier */
    public String uuid;

    /** A hash code of uuid */
    public int uuidHash;

    /** A friendly name given by user */
    public String name;

    /**
     * local transoform is local node transform.
     * To get node absolute transform multiple node parent by node local
     */
    public Transform local;

    /** Z index */
    public int zIndex;

    /** Whether node is disabled */
    public boolean isDisabled;

    /** Whether node should be kept after init */
    public boolean shouldKeepAfterInit = true;



    public SpriteDefinition spriteDefinition;

    public BodyDefinition bodyDefinition;

    public FixtureDefinition fixtureDefinition;

    public ComponentDefinition componentDefinition;

    public Array<NodeDefinition> children;


    @Override
    public void write(DataFile df) throws IOException {
        /*
            VERSION
            NODE_DATA
            [SPRITE_DATA]
            [COMPONENT_DATA]
            [BODY_DATA]
            [FIXTURE_DATA]
            [CHILDREN]
            each optional part is preceded by a presence flag
         */
        df.writeInt(version());
        writeNode(df);

        // A missing part writes only a false flag, so read can skip it without knowing its size.
        df.writeBoolean(spriteDefinition != null);
        if (spriteDefinition != null)
            df.write(spriteDefinition);

        df.writeBoolean(componentDefinition != null);
        if (componentDefinition != null)
            df.write(componentDefinition);

        df.writeBoolean(bodyDefinition != null);
        if (bodyDefinition != null)
            df.write(bodyDefinition);

        df.writeBoolean(fixtureDefinition != null);
        if (fixtureDefinition != null)
            df.write(fixtureDefinition);

        // An empty children array is stored the same as null, so after a round trip children stays
        // null rather than becoming an empty array.
        df.writeBoolean(children != null && children.hasOne());
        if (children != null && children.hasOne())
            writeChildren(df);
    }


    @Override
    public void writeAsJson(JsonStringWriter out, String asName, boolean named) {
        // Anonymous objects are used when named is false, which is how children are written inside
        // the children array.
        JsonStringWriter root;
        if (named)
            root = out.object(DataFile.Entity.getJsonObjectNameOrDefault(asName, this));
        else
            root = out.object();

        root.value("version", version());

        writeNodeAsJson(root);

        if (spriteDefinition != null) {
            spriteDefinition.writeAsJson(root,  "spriteDefinition", true);
        }

        if (componentDefinition != null) {
            componentDefinition.writeAsJson(root,  "componentDefinition", true);
        }

        if (bodyDefinition != null) {
            bodyDefinition.writeAsJson(root,  "bodyDefinition", true);
        }

        if (fixtureDefinition != null) {
            fixtureDefinition.writeAsJson(root,  "fixtureDefinition", true);
        }

        // children is left out of the JSON entirely when it is null or empty.
        if (children != null && children.hasOne()) {
            JsonStringWriter array = root.array("children");
            for (NodeDefinition nd : children) {
                nd.writeAsJson(array, null, false);
            }
            array.end();
        }


        root.end();
    }


    @Override
    public void read(DataFile df) throws IOException {
        /*
            VERSION
            NODE_DATA
            [SPRITE_DATA]
            [COMPONENT_DATA]
            [BODY_DATA]
            [FIXTURE_DATA]
            [CHILDREN]
            each optional part is preceded by a presence flag
         */

        df.readInt(); // version
        readNode(df);

        if (df.readBoolean())
            this.spriteDefinition = df.read(new SpriteDefinition());

        if (df.readBoolean())
            this.componentDefinition = df.read(new ComponentDefinition());

        if (df.readBoolean())
            this.bodyDefinition = df.read(new BodyDefinition());

        if (df.readBoolean())
            this.fixtureDefinition = df.read(new FixtureDefinition());

        if (df.readBoolean())
            readChildren(df);
    }

    @Override
    public String extension() {
        return getClass().getName();
    }

    @Override
    public String signature() {
        return "SN20";
    }

    @Override
    public int version() {
        // Written at the head of every node; read consumes it without using the value.
        return 1;
    }

    /**
     * Must keep the same field order as readNode: name, uuid, uuidHash, optional groupId, local,
     * zIndex, isDisabled, shouldKeepAfterInit.
     */
    private void writeNode(DataFile df) throws IOException {
        df.writeUTF(this.name);
        df.writeUTF(this.uuid);
        df.writeInt(this.uuidHash);

        // A groupId of -1 means unset and is stored only as a false flag; readNode restores -1
        // when the flag is false.
        df.writeBoolean(this.groupId != -1);
        if (this.groupId != -1)
            df.writeInt(this.groupId);

        df.write(this.local);

        df.writeInt(this.zIndex);
        df.writeBoolean(this.isDisabled);

        df.writeBoolean(this.shouldKeepAfterInit);
    }


    public void writeNodeAsJson(JsonStringWriter root) {
        root.value("name", this.name);
        root.value("uuid", this.uuid);
        root.value("uuidHash", this.uuidHash);
        // JSON writes groupId as it is, including -1, with no presence flag.
        root.value("groupId", this.groupId);
        // Requires local to be set, since unlike the optional parts it has no null guard.
        this.local.writeAsJson(root, "local", true);
        root.value("zIndex", this.zIndex);
        root.value("isDisabled", this.isDisabled);
        root.value("shouldKeepAfterInit", this.shouldKeepAfterInit);
    }




    private void readNode(DataFile df) throws IOException {
        this.name = df.readString();
        this.uuid = df.readString();
        this.uuidHash = df.readInt();

        this.groupId = df.readBoolean() ? df.readInt() : -1;

        this.local = df.read(new Transform());

        this.zIndex = df.readInt();
        this.isDisabled = df.readBoolean();

        this.shouldKeepAfterInit = df.readBoolean();
    }



    private void writeChildren(DataFile df) throws IOException {
        // The count goes first, so readChildren can size the array and knows how many nested nodes
        // to read.
        int size = children.size();
        df.writeInt(size);
        for (int i = 0; i < size; i++) {
            df.write(children.get(i));
        }
    }

    private void readChildren(DataFile df) throws IOException {
        int size = df.readInt();
        children = new Array<>(size);
        for (int i = 0; i < size; i++) {
            // Each child read runs this same read method, so nesting depth follows the stored
            // tree.
            NodeDefinition nd = df.read(new NodeDefinition());
            children.add(nd);
        }
    }

}
