/*
 * Turns editor scene nodes into serializable definitions. getNodeDefinition walks a node and its
 * children recursively and records each sprite and component as an index into the name lists held
 * by SceneAssets. getExternalNodeDefinition builds the same tree but stores the names themselves,
 * so it needs no SceneAssets. The getRequired methods scan a flat node list to collect distinct
 * component classes, sprite files and texture names, and getMaxRenderQuads counts nodes with
 * sprites. When an index lookup misses, that node's sprite or component is left out and set to
 * null.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.util.Strings;
import io.syremex.xy.scene.EditorComponent;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.scene.file.node.file.ExternalComponentDefinition;
import io.syremex.xy.scene.file.node.file.ExternalNodeDefinition;
import io.syremex.xy.scene.file.node.file.ExternalSpriteDefinition;

import java.util.ArrayList;

public class SceneUtils {

    /**
     * The result mirrors the node tree, with children kept in the order the node returns them;
     * recursion depth equals tree depth.
     */
    public static NodeDefinition getNodeDefinition(final SceneAssets assets, final EditorSceneNode node) {
        final NodeDefinition nodeDef = new NodeDefinition();
        nodeDef.uuid = node.uuid();
        nodeDef.name = node.name();
        nodeDef.groupId = node.groupId();
        // uuidHash holds the node's hashCode(), not a value computed here from uuid.
        nodeDef.uuidHash = node.hashCode();
        nodeDef.local = node.localTransform();

        nodeDef.zIndex = node.sortingValue();
        nodeDef.isDisabled = node.isDisabled();
        nodeDef.shouldKeepAfterInit = node.keepAfterInit();

        nodeDef.spriteDefinition = setNodeSpriteDefinition(assets, node.sprite());
        // The cast requires the component to be an EditorComponent or null; any other type throws
        // ClassCastException.
        nodeDef.componentDefinition = setNodeComponentDefinition(assets, (EditorComponent) node.component());

        nodeDef.bodyDefinition = node.bodyDef();
        nodeDef.fixtureDefinition = node.fixtureDef();

        if (node.hasChildren()) {
            // Presized to the child count; children stays null for a leaf node.
            nodeDef.children = new Array<>(node.children().size());
            for (final SceneNode child : node.children()) {
                // Every child must be an EditorSceneNode, or the cast throws.
                nodeDef.children.add(SceneUtils.getNodeDefinition(assets, (EditorSceneNode) child));
            }
        }
        return nodeDef;
    }

    private static ComponentDefinition setNodeComponentDefinition(final SceneAssets assets, final EditorComponent component) {
        if (component == null) return null;
        // The class is stored by position in assets.classesNames. Example: the list ["Enemy",
        // "Player"] with class "Player" gives index 1.
        final int classNameRefIndex = assets.classesNames.indexOf(component.getClassName());
        // An unknown class drops the component and returns null without logging, unlike the sprite
        // path.
        if (classNameRefIndex < 0) return null;
        final ComponentDefinition componentDefinition = new ComponentDefinition();
        componentDefinition.classNameReference = classNameRefIndex;
        componentDefinition.fields = component.getFields();
        return componentDefinition;
    }

    private static SpriteDefinition setNodeSpriteDefinition(final SceneAssets assets, final SceneNodeSprite sprite) {
        SpriteDefinition spriteDefinition = null;
        // A sprite is recorded only when both its animator and its animation exist; any other
        // sprite becomes null.
        if (sprite != null && sprite.animator() != null && sprite.animator().animation() != null) {
            final int spriteRefIndex = assets.spritesNames.indexOf(sprite.animator().animation().getDefinition().fileName());
            // A sprite file missing from assets.spritesNames is logged and the node is saved
            // without a sprite.
            if (spriteRefIndex < 0) {
                Logger.log("SceneUtils#setNodeSpriteDefinition() -> ref < 0. Sprite: " + sprite.animator().animation().getDefinition().fileName());
                return null;
            }
            spriteDefinition = new SpriteDefinition();
            spriteDefinition.spriteNameReference = spriteRefIndex;
            spriteDefinition.size = sprite.size;
            spriteDefinition.color = sprite.color;
            spriteDefinition.textureIndex = sprite.textureIndex;
            spriteDefinition.overrideDefaults = sprite.overrideDefaults();
            spriteDefinition.animate = sprite.isAnimated();
            spriteDefinition.loop = sprite.loop();
            spriteDefinition.random = sprite.random();
            spriteDefinition.frameIndex = sprite.frameIndex();
            spriteDefinition.inverted = sprite.isInverted();
            spriteDefinition.propagate = sprite.propagate();
        }
        return spriteDefinition;
    }

    /**
     * Builds the same tree as getNodeDefinition, but it stores class and sprite names as strings,
     * so the output does not depend on an asset list.
     */
    public static ExternalNodeDefinition getExternalNodeDefinition(final EditorSceneNode node) {
        final ExternalNodeDefinition nodeDef = new ExternalNodeDefinition();
        nodeDef.uuid = node.uuid();
        nodeDef.name = node.name();
        nodeDef.groupId = node.groupId();
        nodeDef.uuidHash = node.hashCode();
        nodeDef.local = node.localTransform();

        nodeDef.zIndex = node.sortingValue();
        nodeDef.isDisabled = node.isDisabled();
        nodeDef.shouldKeepAfterInit = node.keepAfterInit();

        nodeDef.spriteDefinition = setExternalNodeSpriteDefinition(node.sprite());
        nodeDef.componentDefinition = setExternalNodeComponentDefinition((EditorComponent) node.component());

        nodeDef.bodyDefinition = node.bodyDef();
        nodeDef.fixtureDefinition = node.fixtureDef();

        if (node.hasChildren()) {
            nodeDef.children = new Array<>(node.children().size());
            for (final SceneNode child : node.children()) {
                nodeDef.children.add(SceneUtils.getExternalNodeDefinition((EditorSceneNode) child));
            }
        }
        return nodeDef;
    }

    private static ExternalComponentDefinition setExternalNodeComponentDefinition(final EditorComponent component) {
        if (component == null) return null;
        final String className = component.getClassName();
        // When Strings.isEmpty reports an empty class name, the component is omitted.
        if (Strings.isEmpty(className)) return null;
        final ExternalComponentDefinition componentDefinition = new ExternalComponentDefinition();
        componentDefinition.className = className;
        componentDefinition.fields = component.getFields();
        return componentDefinition;
    }

    private static ExternalSpriteDefinition setExternalNodeSpriteDefinition(final SceneNodeSprite sprite) {
        ExternalSpriteDefinition spriteDefinition = null;
        if (sprite != null && sprite.animator() != null && sprite.animator().animation() != null) {
            final String spriteName = sprite.animator().animation().getDefinition().fileName();
            // When Strings.isEmpty reports an empty sprite file name, the sprite is omitted.
            if (Strings.isEmpty(spriteName)) return null;
            spriteDefinition = new ExternalSpriteDefinition();
            spriteDefinition.spriteName = spriteName;
            spriteDefinition.size = sprite.size;
            spriteDefinition.color = sprite.color;
            spriteDefinition.textureIndex = sprite.textureIndex;
            spriteDefinition.overrideDefaults = sprite.overrideDefaults();
            spriteDefinition.animate = sprite.isAnimated();
            spriteDefinition.loop = sprite.loop();
            spriteDefinition.random = sprite.random();
            spriteDefinition.frameIndex = sprite.frameIndex();
            spriteDefinition.inverted = sprite.isInverted();
            spriteDefinition.propagate = sprite.propagate();
        }
        return spriteDefinition;
    }

    /**
     * Collects the distinct component class names, sorted without regard to case, or returns null
     * when no node has a component. The initial capacity of a quarter of the node count only sizes
     * the list; it does not limit it.
     */
    public static Array<String> getRequiredClasses(final Array<SceneNode> nodes) {
        final ArrayList<String> classesNames = new ArrayList<>(nodes.size() / 4);
        for (final SceneNode node : nodes) {
            if (!node.hasComponent()) continue;
            // Duplicates are matched by exact case, so "Player" and "player" are both kept. The
            // contains check is linear, so cost grows with nodes times distinct names.
            if (classesNames.contains(node.component().getClassName())) continue;
            classesNames.add(node.component().getClassName());
        }

        if (classesNames.isEmpty()) return null;

        // This order sets the indexes that setNodeComponentDefinition stores. Example: ["player",
        // "Enemy"] sorts to ["Enemy", "player"], so "player" gets index 1.
        classesNames.sort(String::compareToIgnoreCase);

        return Array.fromArrayList(classesNames);
    }

    /**
     * Returns distinct non-empty sprite file names, sorted the same way as the classes, or null
     * when there are none. Nodes whose sprite has no animator or animation are skipped.
     */
    public static Array<String> getRequiredSprites(final Array<SceneNode> nodes) {
        final ArrayList<String> spritesNames = new ArrayList<>(nodes.size());
        for (final SceneNode node : nodes) {
            if (!node.hasSprite() || node.sprite().animator() == null || node.sprite().animator().animation() == null) continue;
            final String spriteName = node.sprite().animator().animation().getDefinition().fileName();
            if (Strings.isEmpty(spriteName)) continue;
            // Same exact-case linear de-duplication as for classes. The sort below fixes the
            // indexes that setNodeSpriteDefinition looks up.
            if (spritesNames.contains(spriteName)) continue;
            spritesNames.add(spriteName);
        }

        if (spritesNames.isEmpty()) return null;

        spritesNames.sort(String::compareToIgnoreCase);

        return Array.fromArrayList(spritesNames);
    }

    /**
     * Collects the distinct texture names in first-seen order without sorting, or returns null
     * when none are found.
     */
    public static Array<String> getRequiredTextures(final Array<SceneNode> nodes) {
        final Array<String> texturesNames = new Array<>(nodes.size());
        for (final SceneNode node : nodes) {
            if (!node.hasSprite() || node.sprite().animator() == null || node.sprite().animator().animation() == null) continue;
            final String textureName = node.sprite().animator().animation().getDefinition().textureName();
            // Textures come from the animation definition, so a sprite without an animator or
            // animation adds no texture.
            if (Strings.isEmpty(textureName)) continue;
            if (texturesNames.contains(textureName)) continue;
            texturesNames.add(textureName);
        }

        if (texturesNames.isEmpty()) return null;

        texturesNames.shrink();

        return texturesNames;
    }

    /**
     * Counts every node that has a sprite, including sprites with no animation, which
     * getRequiredSprites skips. Example: 3 sprited nodes out of 5 gives 3.
     */
    public static int getMaxRenderQuads(final Array<SceneNode> nodes) {
        int total = 0;
        for (final SceneNode node : nodes) {
            if (!node.hasSprite()) continue;
            total++;
        }
        return total;
    }
}
