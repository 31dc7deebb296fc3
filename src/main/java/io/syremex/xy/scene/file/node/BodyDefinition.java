/*
 * Holds the settings for one physics body and copies, serializes and restores them. write() and
 * read() walk the same fields in the same order: an int type, six booleans, the gravity scale, the
 * linear velocity vector, then three floats. Any field added to one must be added to the other at
 * the same position, or older data will be read out of step. writeAsJson emits the same fields
 * under their names for a readable form, and the copy constructor, which clone() relies on, copies
 * every field.
 */
package io.syremex.xy.scene.file.node;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Vector;

import java.io.IOException;

public class BodyDefinition implements DataFile.Entity {

    /**
     * Codes for type. write() stores the raw int, so these values must not change once data has
     * been written.
     */
    public static final int BODY_TYPE_STATIC = 0;
    public static final int BODY_TYPE_KINEMATIC = 1;
    public static final int BODY_TYPE_DYNAMIC = 2;
    public int type = BODY_TYPE_STATIC;

    public boolean receiveCollisions = false;
    public boolean allowSleep = true;
    public boolean awake = true;
    public boolean active = true;
    public boolean bullet = false;
    public boolean fixedRotation = false;
    
    public float gravityScale = 1f;

    // Velocities
    public Vector linearVelocity = new Vector();
    public float linearDamping = 0f;
    public float angularVelocity = 0f;
    public float angularDamping = 0f;

    public BodyDefinition() {

	}

	/**
	 * The linear velocity goes through to() on this instance's own vector instead of taking the
	 * source's reference.
	 */
	public BodyDefinition(BodyDefinition definition) {
        type = definition.type;

        receiveCollisions = definition.receiveCollisions;
        allowSleep = definition.allowSleep;
        awake = definition.awake;
        active = definition.active;
        bullet = definition.bullet;
        fixedRotation = definition.fixedRotation;
        
        gravityScale = definition.gravityScale;
        
        // Velocities
        linearVelocity.to(definition.linearVelocity);
        linearDamping = definition.linearDamping;
        angularVelocity = definition.angularVelocity;
        angularDamping = definition.angularDamping;
	}

	@Override
	public BodyDefinition clone() {
		// Built by the copy constructor, so clone() and that constructor share one field list.
		return new BodyDefinition(this);
	}

	@Override
    public void write(DataFile file) throws IOException {
        // The data carries no field names, so this order must match read() exactly.
        file.writeInt(type);

        file.writeBoolean(receiveCollisions);
        file.writeBoolean(allowSleep);
        file.writeBoolean(awake);
        file.writeBoolean(active);
        file.writeBoolean(bullet);
        file.writeBoolean(fixedRotation);
        
        file.writeFloat(gravityScale);
        
        // Velocities
        file.write(linearVelocity);
        file.writeFloat(linearDamping);
        file.writeFloat(angularVelocity);
        file.writeFloat(angularDamping);
    }

	@Override
	public void writeAsJson(JsonStringWriter generator, String name, boolean named) {
		JsonStringWriter jsonObjectWriter = generator.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		
		jsonObjectWriter.value("type", type);

		jsonObjectWriter.value("receiveCollisions", receiveCollisions);
		jsonObjectWriter.value("allowSleep", allowSleep);
		jsonObjectWriter.value("awake", awake);
		jsonObjectWriter.value("active", active);
		jsonObjectWriter.value("bullet", bullet);
		jsonObjectWriter.value("fixedRotation", fixedRotation);
		
		jsonObjectWriter.value("gravityScale", gravityScale);
		// Velocities
		linearVelocity.writeAsJson(jsonObjectWriter, "linearVelocity", true);
		jsonObjectWriter.value("linearDamping", linearDamping);
		jsonObjectWriter.value("angularVelocity", angularVelocity);
		jsonObjectWriter.value("angularDamping", angularDamping);
		
		jsonObjectWriter.end();
	}

	@Override
    public void read(DataFile file) throws IOException {
        // Reads in write()'s order; type is taken as stored, without checking that it is one of
        // the three BODY_TYPE codes.
        type = file.readInt();

        receiveCollisions = file.readBoolean();
        allowSleep = file.readBoolean();
        awake = file.readBoolean();
        active = file.readBoolean();
        bullet = file.readBoolean();
        fixedRotation = file.readBoolean();
        
        gravityScale = file.readFloat();
        
        // Velocities
        file.read(linearVelocity);
        linearDamping = file.readFloat();
        angularVelocity = file.readFloat();
        angularDamping = file.readFloat();
    }
	
	@Override
	public String extension() {
		// The extension is the fully qualified class name, so each definition class gets its own.
		return this.getClass().getName();
	}

}
