/*
 * Reads and writes the leading block of a scene file: format version, save time, and the byte
 * sizes of the settings, assets and tree sections. The write order (version, timestamp, then the
 * settings, assets and tree sizes) must match read(). The recorded sizes let a reader skip
 * sections without parsing them.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Locale;

public class SceneFileHeader implements DataFile.Entity
{
	public int version;
	/**
	 * Milliseconds since the epoch, as returned by System.currentTimeMillis at write time.
	 */
	public long timestamp;
	
	public int settingsSize;
	public int assetsSize;
	public int sceneSize;
	
	private final SceneFile sceneFile;
	
	public SceneFileHeader(SceneFile sceneFile) {
		super();
		this.sceneFile = sceneFile;
	}

	//-----------------------------------------------------
	//Write
	//-----------------------------------------------------
	@Override
	public void write(DataFile to) throws IOException
	{
		to.writeInt(sceneFile.version());
		// The save time is taken when writing, not from the timestamp field.
		to.writeLong( System.currentTimeMillis() );
		
		// Each size comes from that section's getBytesSize, asked before the section itself is
		// written.
		to.writeInt( sceneFile.settings().getBytesSize() );
		to.writeInt( sceneFile.assets().getBytesSize() );
		to.writeInt( sceneFile.sceneTreeDefinition().getBytesSize() );
	}
	
	@Override
	public void writeAsJson(JsonStringWriter j, String fieldName, boolean named) {
		// The JSON form carries only the version and save time, not the section sizes.
		j = j.object(DataFile.Entity.getJsonObjectNameOrDefault(fieldName, this));
		j.value("version", sceneFile.version());
		j.value("lastUpdated", System.currentTimeMillis());
		j.end();
	}

	//-----------------------------------------------------
	//Read
	//-----------------------------------------------------
	@Override
	public void read(DataFile from) throws IOException
	{
		version   = from.readInt();
		timestamp = from.readLong();
		
		settingsSize = from.readInt();
		assetsSize   = from.readInt();
		sceneSize    = from.readInt();
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
	
	@Override
	public String toString() {
		// Converts the stored milliseconds to the system default zone for display.
		final Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(timestamp);
		final ZonedDateTime date = calendar.toInstant().atZone( ZoneId.systemDefault() );
		
		final ToStringBuilder tsb = new ToStringBuilder(this);
		tsb.append("version", version);
		tsb.append("saved date", date.toString());
		tsb.append("config data size", ""+ settingsSize +" bytes");
		tsb.append("assets data size", ""+ assetsSize +" bytes");
		tsb.append("scene data size", ""+ sceneSize +" bytes");
		return tsb.toString();
	}
	
	//-----------------------------------------------------
	//Backwards compatibility
	//-----------------------------------------------------
	public void read_v7(DataFile from) throws IOException
	{
		// Older layout: only the version int is read, so the other fields keep their previous
		// values.
		version = from.readInt();
	}
}
