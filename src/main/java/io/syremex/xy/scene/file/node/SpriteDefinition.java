/*
 * Describes how a sprite is drawn: its size, color, texture, sprite name reference, frame,
 * inversion, propagation and default animation flags, with chainable setters and serialization.
 * overrideDefaults gates the animation state. Clearing it resets loop, random, frameIndex and
 * animate, setRegionFromFrame ignores frames unless it is set, and write(), read() and writeAsJson
 * store the animation fields only when it is true. Within that, animate chooses between the loop
 * and random flags and a fixed frameIndex, so write() and read() must follow the same nested
 * branches.
 */
package io.syremex.xy.scene.file.node;

import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.dimension.Size;

import java.io.IOException;

public class SpriteDefinition implements DataFile.Entity {

	/**
	 * write() and read() hand size and color to the DataFile as they are, so neither may be null;
	 * the constructor creates both.
	 */
	public Size size;
	public int textureIndex;
	public int spriteNameReference;
	// optional
    public int frameIndex;
    public boolean inverted;
    public RGBA color;
    public boolean propagate;
    // default animations
    public boolean animate;
    public boolean loop;
    public boolean random;
    public boolean overrideDefaults;

	public SpriteDefinition() {
		spriteNameReference = -1;
		// The default color is white with an alpha of 1.
		color = new RGBA(255, 255, 255, 1f);
		size = new Size();
		textureIndex = 0;
        propagate = true;
		overrideDefaults = false;
		animate = false;
		loop = false;
		random = false;
		frameIndex = 0;
	}

	public final SpriteDefinition setTextureIndex(int index) {
		textureIndex = index;
		return this;
	}

	/**
	 * Ignored unless overrideDefaults is true, so a frame can only be chosen after
	 * setOverrideDefaults(true).
	 */
	public final void setRegionFromFrame(int index) {
		if(!overrideDefaults) {
			return;
		}

		frameIndex = index;
	}

	public final SpriteDefinition setOverrideDefaults(boolean overrideDefaults) {
		this.overrideDefaults = overrideDefaults;

		// Turning overrides off puts loop, random, frameIndex and animate back to the
		// constructor's defaults.
		if(!overrideDefaults) {
			loop = false;
			random = false;
			frameIndex = 0;
			setAnimate(false);
		}

		return this;
	}

	public final SpriteDefinition setAnimate(boolean animate) {
		this.animate = animate;

		return this;
	}

	public final SpriteDefinition setLoop(boolean loop) {
		this.loop = loop;

		return this;
	}

	public final SpriteDefinition setPropagate(boolean propagate) {
		this.propagate = propagate;

		return this;
	}

	/**
	 * Stores the given object itself; write() and read() then work on that object.
	 */
	public final SpriteDefinition setColor(RGBA color) {
		this.color = color;

		return this;
	}

	public final boolean overrideDefaults() {
		return overrideDefaults;
	}

	public final boolean isAnimated() {
		return animate;
	}

	public final boolean isLooped() {
		// Loop and random count only while animate is set, so loop true with animate false gives
		// false here.
		return animate && loop;
	}

	public final boolean isRandom() {
		return animate && random;
	}

	public final SpriteDefinition setRandom(boolean random) {
		this.random = random;

		return this;
	}

	public final int frameIndex() {
		return frameIndex;
	}

    /**
     * @return if a sprite is inverted
     */
    public final boolean isInverted() {
        return inverted;
    }

    /**
     * @param inverted if image will be inverted
     * @return a reference to this definition
     * @see #isInverted()
     */
	public final SpriteDefinition setInverted(boolean inverted) {
        this.inverted = inverted;

        return this;
    }

    /**
     * @return whether the sprite is propagated.
     */
    public final boolean propagate() {
        return propagate;
    }

    /**
     * @return the current texture index of this {@link SpriteDefinition}.
     */
    public final int textureIndex() {
        return textureIndex;
    }

	@Override
    public void write(DataFile file) throws IOException {
		file.writeInt(spriteNameReference);
        file.write(size);
        file.write(color);
        file.writeInt(textureIndex);

        // The if tests what writeBoolean returns, taken as the flag just written: with overrides
        // on, animate true is followed by loop and random, and animate false by frameIndex.
        if(file.writeBoolean(overrideDefaults)) {
        	if(file.writeBoolean(animate)) {
				file.writeBoolean(loop);
				file.writeBoolean(random);
        	}
        	else {
        		file.writeInt(frameIndex);
			}
		}

		// inverted and propagate are written in every case, after the optional block.
		file.writeBoolean(inverted);
		file.writeBoolean(propagate);
    }

	@Override
	public void writeAsJson(JsonStringWriter generator, String name, boolean named) {
		JsonStringWriter jsonObjectWriter = generator.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));

		jsonObjectWriter.value("spriteNameReference", spriteNameReference);
		size.writeAsJson(jsonObjectWriter, "size", true);
		color.writeAsJson(jsonObjectWriter, "color", true);
		jsonObjectWriter.value("textureIndex", textureIndex);
		jsonObjectWriter.value("overrideDefaults", overrideDefaults);

		// The JSON follows the binary layout, listing loop and random, or frameIndex, only when
		// overrides are on.
		if(overrideDefaults) {
			jsonObjectWriter.value("animate", animate);

			if(animate) {
				jsonObjectWriter.value("loop", loop);
				jsonObjectWriter.value("random", random);
			}
			else {
				jsonObjectWriter.value("frameIndex", frameIndex);
			}
		}

		jsonObjectWriter.value("inverted", inverted);
		jsonObjectWriter.value("propagate", propagate);

		jsonObjectWriter.end();
	}

	@Override
    public void read(DataFile file) throws IOException {
		spriteNameReference = file.readInt();
		file.read(size);
        file.read(color);
        textureIndex = file.readInt();

        // The assignments inside the conditions store each flag and then branch on it, mirroring
        // write(). Fields in a skipped branch keep their previous values instead of being reset.
        if(overrideDefaults = file.readBoolean()) {
        	if(animate = file.readBoolean()) {
				loop = file.readBoolean();
				random = file.readBoolean();
			}
        	else {
        		frameIndex = file.readInt();
			}
		}

		inverted = file.readBoolean();
        propagate = file.readBoolean();
    }

    @Override
	public String extension() {
		// The fully qualified class name serves as the extension, giving each definition type its
		// own.
		return this.getClass().getName();
	}
}
