/*
 * Holds the settings for one physics fixture: a shape plus density, friction, restitution, a
 * sensor flag and collision filter values. It copies, transforms and serializes these settings.
 * shapeType tells which Shape subclass the shape field holds; read() builds a new ShapeCircle,
 * ShapePolygon or ShapeRectangle from it, and callers of getShape() use it to choose their cast.
 * write() and read() share a fixed field order that ends with a boolean saying whether shape data
 * follows. scale() and move() pass straight through to the shape and do nothing when there is
 * none.
 */
package io.syremex.xy.scene.file.node;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;

import java.io.IOException;

public class FixtureDefinition implements DataFile.Entity {

    /**
     * Codes for shapeType, which write() stores as raw ints; read() maps 0, 1 and 2 to shape
     * classes and builds nothing for 3.
     */
    public static final int SHAPE_POLYGON = 0;
    public static final int SHAPE_RECTANGLE = 1;
    public static final int SHAPE_CIRCLE = 2;
    public static final int SHAPE_EDGE = 3;
    public int shapeType = SHAPE_POLYGON;
    public Shape shape;

    public float density = 1f;      // mass/area
    public float friction = 1f;
    public float restitution = 1f;

    public boolean sensor = false;  // do not mess with physics

    // collision data
    public int categoryBits = 0;
    /**
     * Filter values are copied and stored as plain ints; nothing here checks or combines them.
     */
    public int maskBits = 0;
    public int groupIndex = 0;

	public FixtureDefinition() {

	}

	/**
	 * Copies only the scalar and filter fields; clone() sets shapeType and shape, so code calling
	 * this constructor directly gets the default polygon type and no shape.
	 */
	public FixtureDefinition(FixtureDefinition definition) {
        density = definition.density;
        friction = definition.friction;
        restitution = definition.restitution;

        sensor = definition.sensor;

        categoryBits = definition.categoryBits;
        maskBits = definition.maskBits;
        groupIndex = definition.groupIndex;
	}

	/**
     * WARNING: User must cast as needed. Use {@link #shapeType}
     * to determine what shape will be represented.
     * @param <T> subclass of {@link Shape}
     * @return element of {@link #shape} otherwise null.
     */
	@SuppressWarnings({ "unchecked" })
	public <T extends Shape>T getShape() {
        // A wrong T is not caught here; the ClassCastException appears where the caller assigns
        // the result.
        return (T)shape;
    }

	public void setShape(Shape shape) {
		this.shape = shape;
	}

    public void scale(float factor) {
    	if(shape == null) {
    		return;
		}

        shape.scale(factor);
    }

    public void move(Vector vector) {
    	if(shape == null) {
    		return;
		}

    	shape.move(vector);
	}

	@Override
	public FixtureDefinition clone() {
		// The shape goes through its own clone() instead of the reference being shared.
		FixtureDefinition definition = new FixtureDefinition(this);
		definition.shapeType = shapeType;
		if(shape != null) {
			definition.setShape(shape.clone());
		}

		return definition;
	}

    @Override
    public void write(DataFile file) throws IOException {
    	// The order here must match read() field for field, since nothing in the data names them.
    	file.writeInt(shapeType);

        file.writeFloat(density);
        file.writeFloat(friction);
        file.writeFloat(restitution);

        file.writeBoolean(sensor);

        file.writeInt(categoryBits);
        file.writeInt(maskBits);
        file.writeInt(groupIndex);

        // The flag written here tells read() whether shape data follows. read() has no shape for
        // an edge, so none is written for it.
        if(file.writeBoolean(shape != null && shapeType != SHAPE_EDGE)) {
			file.write(shape);
		}
    }

	@Override
	public void writeAsJson(JsonStringWriter generator, String name, boolean named) {
		JsonStringWriter jsonObjectWriter = generator.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));

		jsonObjectWriter.value("shapeType", shapeType);

		jsonObjectWriter.value("density", density);
		jsonObjectWriter.value("friction", friction);
		jsonObjectWriter.value("restitution", restitution);

		jsonObjectWriter.value("sensor", sensor);

		jsonObjectWriter.value("categoryBits", categoryBits);
		jsonObjectWriter.value("maskBits", maskBits);
		jsonObjectWriter.value("groupIndex", groupIndex);

		// The shape is given a null name, which leaves the nested entry's name to the shape; with
		// no shape, no entry is written.
		if(shape != null) {
			shape.writeAsJson(jsonObjectWriter, null, true);
		}

		jsonObjectWriter.end();
	}

	@Override
    public void read(DataFile file) throws IOException {
		shapeType = file.readInt();

		density = file.readFloat();
        friction = file.readFloat();
        restitution = file.readFloat();

        sensor = file.readBoolean();

        categoryBits = file.readInt();
        maskBits = file.readInt();
        groupIndex = file.readInt();

        // Each read with the flag set replaces shape with a new instance filled from the file, so
        // shapeType 2 gives a new ShapeCircle; when the flag is false, shape keeps its previous
        // value.
        if(file.readBoolean()) {
			switch (shapeType) {
				case SHAPE_CIRCLE:
					file.read(shape = new ShapeCircle());
					break;

				case SHAPE_POLYGON:
					file.read(shape = new ShapePolygon());
					break;

				case SHAPE_RECTANGLE:
					file.read(shape = new ShapeRectangle());
					break;

				case SHAPE_EDGE:
					break;
			}
		}
    }

	@Override
	public String extension() {
		// The fully qualified class name serves as the extension.
		return this.getClass().getName();
	}

}
