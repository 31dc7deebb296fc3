/*
 * Holds scene-wide settings: random seed, view size, loop and rendering options, and an optional
 * world definition. The seed text is stored, and its hash becomes the numeric seed. write and read
 * follow the same order, with a boolean flag in front of the world definition. read_v7 reads an
 * older layout whose fields depend on the header version, so the header must be read first.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.dimension.Size;
import io.syremex.util.Strings;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class SceneSettings implements DataFile.Entity
{
	public String randomSeedString = "";
	public long randomSeed = 0;
	
	private final SceneFile sceneFile;
	public Size size;
	
	//---------------------------------------------------------
	public WorldDefinition worldDefinition;
	public Loop loop;
	public Rendering rendering;
	
	//---------------------------------------------------------
	public SceneSettings(SceneFile sceneFile) {
		this.sceneFile = sceneFile;
		// Defaults to 1280 by 720 until read() replaces it.
		this.size      = new Size(1280, 720);
		
		this.loop      = new Loop();
		
		this.rendering = new Rendering(sceneFile);
	}

	public final void setRandomSeed(String rs) {
		randomSeedString = rs;
		
		// Both null and empty text give seed 0 and an empty string, so write() always has a
		// non-null string to write.
		if(Strings.isEmpty(rs)) {
			randomSeed = 0;
			randomSeedString = "";
		} else {
			randomSeed = Strings.hashCode(randomSeedString);
		}
	}
	
	//---------------------------------------------------------
	@Override
	public void write(DataFile to) throws IOException
	{
		to.writeUTF( randomSeedString );
		
		to.write(size);
		to.write(loop);
		to.write(rendering);
		
		// A presence flag comes before the world definition, and read() checks it before reading
		// one.
		if(to.writeBoolean(worldDefinition != null)) {
			to.write(worldDefinition);
		}
	}
	
	@Override
	public void writeAsJson(JsonStringWriter to, String fieldName, boolean named) {
		to = to.object( DataFile.Entity.getJsonObjectNameOrDefault(fieldName, this) );
		
		to.value("randomSeedString", randomSeedString);

		size.writeAsJson(to, "size", true);
		loop.writeAsJson(to, "loop", true);
		rendering.writeAsJson(to, "rendering", true);
		
		if(worldDefinition != null) {
			worldDefinition.writeAsJson(to, "worldDefinition", true);
		}
		
		to.end();
	}

	@Override
	public void read(DataFile from) throws IOException
	{
		setRandomSeed( from.readString() );
		
		from.read(size);
		from.read(loop);
		from.read(rendering);
		
		// When the flag is false, worldDefinition keeps whatever value it already had.
		if( from.readBoolean() ) {
			worldDefinition = from.read(new WorldDefinition());
		}
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append(size)
		.append(loop)
		.append(rendering)
		.toString();
	}
	
	//---------------------------------------------------------
	//Per version reads
	//---------------------------------------------------------
	void read_v7(DataFile from) throws IOException
	{
		// Uses the version the header already read. For version 6 the seed is read but
		// clearColorBuffer is not; for version 5 neither is read.
		final int ver = sceneFile.header().version;
		
		from.read( this.size );
		this.loop.type = from.readInt();
		this.loop.fps = from.readInt();
		this.loop.ups = from.readInt();
		
		if(ver > 5) {
			setRandomSeed(from.readString());
		}
		if(ver > 6) {
			this.rendering.clearColorBuffer = from.readBoolean();
		}
		
		from.read( this.rendering.clearColor );
	}
}
