/*
 * Stores a component as a class name reference plus a map of named field values, and moves them to
 * and from a DataFile or JSON. Only String, Float, Integer and Boolean values carry data. getType
 * maps each of these to a one-byte tag from 0 to 3, which write() puts before the name and value,
 * and which read() uses to choose how to read the value back. A field count written as a short
 * comes before the entries, so write() and read() must agree on the tag numbers and on this
 * layout.
 */
package io.syremex.xy.scene.file.node;

import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;

import java.io.IOException;
import java.util.ArrayList;

public class ComponentDefinition implements DataFile.Entity {
	
	/**
	 * Null and empty both serialize as a zero count; read() leaves the map as it was when the
	 * count is zero.
	 */
	public Map<String, Object> fields;
	public int classNameReference = -1;

	@Override
    public void write(DataFile file) throws IOException {
		file.writeInt(classNameReference);
		
		int componentFieldsCount = 0;
		
		// A null map counts as empty, so only the count is written.
		if((fields != null) && (!fields.isEmpty())) {
			componentFieldsCount = fields.size;
		}
		
		// The count is stored as a short, so it holds at most 32767 entries.
		file.writeShort((short)componentFieldsCount);
		
		if(componentFieldsCount <= 0) {
			return;
		}
		
		writeFields(file);
    }
	
	private void writeFields(DataFile file) throws IOException {
		// A one-slot array lets the lambda record an IOException, which it cannot throw out of
		// forEach.
		IOException[] failed = {null};
		
		fields.forEach((s, o) -> {
			try {
				// Tags come from the value's simple class name, so a Float value gets tag 1 and a
				// Double gets -1.
				byte type = getType(o.getClass().getSimpleName());
				
				file.writeByte(type);
				
				// An unsupported value is written as the tag -1 alone, with no name or value; it
				// still counts toward the written count, and read() skips such tags.
				if(type < 0) {
					return true;
				}
				
				file.writeUTF(s);
				
				switch(type) {
				case 0:
					file.writeUTF((String)o);
					break;
					
				case 1:
					file.writeFloat((Float)o);
					break;
				
				case 2:
					file.writeInt((Integer)o);
					break;
					
				case 3:
					file.writeBoolean((Boolean)o);
					break;
				}
			}
			catch (IOException e) {
				// The first failure stops the loop and is thrown once it returns.
				failed[0] = e;
				return false;
			}
			
			return true;
		});
		if(failed[0] != null) {
			throw failed[0];
		}
	}

	@Override
    public void writeAsJson(JsonStringWriter generator, String name, boolean named) {
		JsonStringWriter jsonObjectWriter = generator.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		
		jsonObjectWriter.value("classNameReference", classNameReference);
		
		JsonStringWriter fieldsWriter = jsonObjectWriter.array("fields");
		
		if(fields != null) {
			// Names are gathered and sorted so that the JSON lists fields in alphabetical order
			// whatever order the map iterates in.
			ArrayList<String> names = new ArrayList<>(fields.size());
			fields.forEach((s, o) -> {
				names.add(s);
				return true;
			});
			
			names.sort(String::compareTo);
			
			names.forEach((fieldName) -> {
				JsonStringWriter fieldWriter = jsonObjectWriter.object();
				
				Object o = fields.get(fieldName);
				
				fieldsWriter.value("type", o.getClass().getSimpleName().toLowerCase());
				fieldsWriter.value("name", fieldName);
				fieldsWriter.value("value", o);
				
				fieldWriter.end();
			});
		}
		
		fieldsWriter.end();
		jsonObjectWriter.end();
	}

	@Override
    public void read(DataFile file) throws IOException {
		classNameReference = file.readInt();
		// The count comes back as a short widened to int; zero or a negative count leaves fields
		// untouched.
		int fieldsCount = file.readShort();
		
		if(fieldsCount <= 0) {
			return;
		}
		
		fields = new Map<>(fieldsCount);
		
		for(int i = 0; i < fieldsCount; ++i) {
			byte type = file.readByte();
			
			// A -1 tag has no name or value after it, so the loop moves on to the next entry.
			if(type < 0) {
				continue;
			}
			
			// readString must consume what writeUTF produced, or names and values fall out of
			// step.
			String name = file.readString();
			Object o = null;
			
			switch(type) {
			case 0:
				o = file.readString();
				break;
				
			case 1:
				o = file.readFloat();
				break;
			
			case 2:
				o = file.readInt();
				break;
				
			case 3:
				o = file.readBoolean();
				break;
			}
			
			fields.put(name, o);
		}
    }
	
	private byte getType(String type) {
		// Matching lowercases the simple name, so Integer becomes integer and gives 2; any other
		// type gives -1.
		switch(type.toLowerCase()) {
		case "string":
			return 0;
			
		case "float":
			return 1;
		
		case "integer":
			return 2;
			
		case "boolean":
			return 3;
		}
		
		return -1;
	}
	
	@Override
	public String extension() {
		return this.getClass().getName();
	}

}
