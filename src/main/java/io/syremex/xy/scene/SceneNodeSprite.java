package io.syremex.xy.scene;

import io.syremex.app.pointer.Pointer;
import io.syremex.colors.RGBA;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Callback;
import io.syremex.math.MathUtils;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.sprites.Sprites;

/**
 * The sprite of a node: one region of a sprite sheet, drawn centred on the node at the region's
 * size times its own transform's scale and the node's scale.
 */
public class SceneNodeSprite {

	/** Seconds each frame shows while animating. */
	private static final float FRAME_TIME = 1f / 12;

	public final Transform transform = new Transform();
	public RGBA color;
	public Size size;
	public int textureIndex;

	final SceneNode node;
	final Texture texture;
	private final SpriteDefinition definition;
	private final Animator animator;
	private TextureRegion region;
	private boolean inverted;

	SceneNodeSprite(SceneNode node, Sprites sprites, Texture texture, SpriteDefinition definition) {
		this.node = node;
		this.texture = texture;
		this.definition = definition;
		this.color = definition.color;
		this.size = definition.size;
		this.textureIndex = definition.textureIndex;
		this.inverted = definition.inverted;
		this.animator = new Animator(sprites);
		animator.start();
	}

	public TextureRegion region() {
		return region;
	}

	/**
	 * Shows frame index of the sprite sheet.
	 */
	public void setRegion(int index) {
		animator.frame = index;
		region = animator.animation.region(index);
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public Animator animator() {
		return animator;
	}

	/**
	 * Whether the pointer falls on the sprite drawn with transform t; false while the node is hidden.
	 */
	public boolean inside(Pointer pointer, Transform t) {
		if (!node.enabledInTree() || node.scene == null) return false;
		float[] m = node.scene.matrix;
		Size buffer = node.scene.screen.canvas().buffer();
		// Canvas pixels to clip space, then through the inverse of the (orthographic) scene matrix.
		float x = (2f * pointer.x / buffer.width - 1f - m[12]) / m[0];
		float y = (2f * pointer.y / buffer.height - 1f - m[13]) / m[5];
		float dx = x - t.p.x, dy = y - t.p.y;
		float cos = (float) Math.cos(-t.a), sin = (float) Math.sin(-t.a);
		float lx = dx * cos - dy * sin, ly = dx * sin + dy * cos;
		return Math.abs(lx) <= width() * Math.abs(t.s.x) * .5f && Math.abs(ly) <= height() * Math.abs(t.s.y) * .5f;
	}

	/**
	 * The texture of the sprite sheet, null when it is not loaded.
	 */
	public Texture texture() {
		return texture;
	}

	public boolean drawable() {
		return region != null && texture != null;
	}

	/**
	 * Starts the sprite again from its first frame; the frame callback runs with it.
	 */
	public void reset() {
		animator.start();
	}

	public void setAnimatorListeners(Runnable onStart, Callback<Integer> onFrame, Runnable onEnd) {
		animator.onStart = onStart;
		animator.onFrame = onFrame;
		animator.onEnd = onEnd;
	}

	public void setOnSpriteStartCallback(Runnable onStart) {
		animator.onStart = onStart;
	}

	public void setOnSpriteChangeCallback(Callback<Integer> onChange) {
		animator.onFrame = onChange;
	}

	public void setOnSpriteEndCallback(Runnable onEnd) {
		animator.onEnd = onEnd;
	}

	public boolean overrideDefaults() {
		return definition.overrideDefaults();
	}

	public boolean isAnimated() {
		return definition.isAnimated();
	}

	public boolean loop() {
		return definition.loop;
	}

	public boolean random() {
		return definition.random;
	}

	public int frameIndex() {
		return definition.frameIndex();
	}

	public boolean isInverted() {
		return inverted;
	}

	public boolean propagate() {
		return definition.propagate();
	}

	//-----------------------------------------------------
	/** Drawn width before the node's scale: the region's width times the sprite's own scale. */
	float width() {
		return region == null ? 0 : region.size().width() * transform.s.x;
	}

	float height() {
		return region == null ? 0 : region.size().height() * transform.s.y;
	}

	/**
	 * Plays the frames of the sheet: animated sprites run from the first frame (looping or random
	 * when set); others show the chosen frame with overridden defaults, else the first one.
	 */
	public class Animator {
		final Sprites animation;
		int frame;
		private float time;
		private boolean running;
		Runnable onStart;
		Callback<Integer> onFrame;
		Runnable onEnd;

		Animator(Sprites animation) {
			this.animation = animation;
		}

		public Sprites animation() {
			return animation;
		}

		void start() {
			time = 0;
			running = definition.isAnimated();
			setRegion(definition.overrideDefaults() && !running ? definition.frameIndex() : 0);
			if (running && onStart != null) onStart.run();
			if (onFrame != null) onFrame.run(frame);
		}

		void step(float delta) {
			if (!running) return;
			time += delta;
			while (running && time >= FRAME_TIME) {
				time -= FRAME_TIME;
				int next = definition.random ? MathUtils.random(0, animation.frames) : frame + 1;
				if (next >= animation.frames) {
					if (!definition.loop) {
						running = false;
						if (onEnd != null) onEnd.run();
						return;
					}
					next = 0;
				}
				setRegion(next);
				if (onFrame != null) onFrame.run(frame);
			}
		}
	}
}
