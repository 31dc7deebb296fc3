/*
 * Holds a scene's physics world settings: gravity, step and iteration counts, the pixel ratio,
 * solver flags and 16 category names. Each setter does nothing when the value is unchanged;
 * otherwise it assigns the value and calls every registered listener in turn. getInstance builds a
 * JBox2D World from the gravity alone. write and read handle the fields in one fixed order, ending
 * with exactly 16 categories, so the two methods must change together.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.World;

import java.io.IOException;

public class WorldDefinition implements DataFile.Entity, Freeable {

    public Vector gravity;
    /**
     * An int with a default of 30; this class never converts it to seconds.
     */
    public int timeStep;
    public int velIterations;
    public int posIterations;
    /**
     * World units per pixel. The default of 1/32 means worldToPixel returns 32.
     */
    public float pixelRatio;
    /**
     * debugDraw has no setter here, so changing it never notifies listeners, but it is still saved
     * and loaded.
     */
    public boolean debugDraw;
    public boolean allowSleep;
    public boolean warmStart;
    public boolean subStepping;
    public boolean continuousPhysics;
    public boolean autoClearForces;
    /**
     * Null after free; addListener creates a new array when needed.
     */
    private Array<Callback<WorldDefinition>> listeners;

    /**
     * The constructor and read both fill exactly 16 entries, and write and writeAsJson read
     * indexes 0 to 15.
     */
    public Array<String> categories;

    public WorldDefinition() {
        this.gravity = new Vector();
        this.pixelRatio = 1 / 32F;
        this.timeStep = 30;
        this.velIterations = 8;
        this.posIterations = 6;
        this.debugDraw = false;
        this.allowSleep = true;
        this.warmStart = true;
        this.subStepping = false;
        this.continuousPhysics = true;
        this.autoClearForces = true;
        this.listeners = new Array<>(1);
        this.categories = new Array<>(15);
        // Every one of the 16 slots starts as the placeholder "undefined".
        for (int i = 0; i < 16; i++) categories.add("undefined");
    }

    public void addListener(Callback<WorldDefinition> listener) {
        if (listeners == null) listeners = new Array<>(1);
        listeners.add(listener);
    }

    private void fireChange() {
        // Listeners run synchronously, in the order they were added, after the new value is
        // already stored.
        if (listeners != null) for (Callback<WorldDefinition> listener : listeners) listener.run(this);
    }

    public World getInstance() {
        // Each call returns a new World. Only gravity is applied here; iterations, sleep and the
        // other flags are not.
        return new World(new org.jbox2d.common.Vec2(gravity.x, gravity.y));
    }

    public int timeStep() {
        return timeStep;
    }

    public Vector gravity() {
        return gravity;
    }

    public float gravityX() {
        return gravity.x;
    }

    public float gravityY() {
        return gravity.y;
    }

    public int velocityIterations() {
        return velIterations;
    }

    public int positionIterations() {
        return posIterations;
    }

    public final float pixelRatio() {
        return pixelRatio;
    }

    public final float worldToPixel() {
        // Example: a ratio of 1/32 gives 32. The pixelRatio setter turns 0 into 1, so after that
        // setter this never divides by zero.
        return 1 / pixelRatio;
    }

    public boolean allowSleep() {
        return allowSleep;
    }

    public boolean warmStart() {
        return warmStart;
    }

    public boolean subStepping() {
        return subStepping;
    }

    public boolean continuousPhysics() {
        return continuousPhysics;
    }

    public boolean autoClearForces() {
        return autoClearForces;
    }

    public void gravityX(float x) {
        // The change is skipped when MathUtils.floatEquals reports the old and new values as
        // equal.
        if (MathUtils.floatEquals(gravity.x, x)) return;
        gravity.x = x;
        fireChange();
    }

    public void gravityY(float y) {
        if (MathUtils.floatEquals(gravity.y, y)) return;
        gravity.y = y;
        fireChange();
    }

    public void timeStep(int timeStep) {
        if (this.timeStep == timeStep) return;
        this.timeStep = timeStep;
        fireChange();
    }

    public void velocityIterations(int velocityIterations) {
        if (this.velIterations == velocityIterations) return;
        this.velIterations = velocityIterations;
        fireChange();
    }

    public void positionIterations(int positionIterations) {
        if (this.posIterations == positionIterations) return;
        this.posIterations = positionIterations;
        fireChange();
    }

    public void pixelRatio(float pixelRatio) {
        // Zero is replaced by 1 before the comparison. Example: pixelRatio(0) when the current
        // ratio is 1/32 stores 1 and notifies listeners.
        if (MathUtils.floatEquals(pixelRatio, 0)) pixelRatio = 1;
        if (MathUtils.floatEquals(this.pixelRatio, pixelRatio)) return;
        this.pixelRatio = pixelRatio;
        fireChange();
    }

    public void allowSleep(boolean allowSleep) {
        if (this.allowSleep == allowSleep) return;
        this.allowSleep = allowSleep;
        fireChange();
    }

    public void warmStart(boolean warmStart) {
        if (this.warmStart == warmStart) return;
        this.warmStart = warmStart;
        fireChange();
    }

    public void subStepping(boolean subStepping) {
        if (this.subStepping == subStepping) return;
        this.subStepping = subStepping;
        fireChange();
    }

    public void continuousPhysics(boolean continuousPhysics) {
        if (this.continuousPhysics == continuousPhysics) return;
        this.continuousPhysics = continuousPhysics;
        fireChange();
    }

    public void autoClearForces(boolean autoClearForces) {
        if (this.autoClearForces == autoClearForces) return;
        this.autoClearForces = autoClearForces;
        fireChange();
    }

    @Override
    public void free() {
        // Only the listeners are released; the settings stay usable, and addListener still works
        // afterward.
        this.listeners = null;
    }

    @Override
    public void write(DataFile file) throws IOException {
        // This order must match read field for field; a mismatch would shift every value that
        // follows.
        file.write(gravity);
        file.writeInt(timeStep);
        file.writeInt(velIterations);
        file.writeInt(posIterations);
        file.writeFloat(pixelRatio);
        file.writeBoolean(debugDraw);
        file.writeBoolean(allowSleep);
        file.writeBoolean(warmStart);
        file.writeBoolean(subStepping);
        file.writeBoolean(continuousPhysics);
        file.writeBoolean(autoClearForces);

        // Always writes 16 categories, matching the fixed count that read expects.
        for (int i = 0; i < 16; i++) file.writeUTF(categories.get(i));

    }

    @Override
    public void writeAsJson(JsonStringWriter jsonWriter, String propName, boolean named) {
        jsonWriter = jsonWriter.object(DataFile.Entity.getJsonObjectNameOrDefault(propName, this));
        gravity.writeAsJson(jsonWriter, "gravity", true);
        jsonWriter.value("timeStep", timeStep);
        jsonWriter.value("velIterations", velIterations);
        jsonWriter.value("posIterations", posIterations);
        jsonWriter.value("pixelRatio", pixelRatio);
        jsonWriter.value("debugDraw", debugDraw);
        jsonWriter.value("allowSleep", allowSleep);
        jsonWriter.value("warmStart", warmStart);
        jsonWriter.value("subStepping", subStepping);
        jsonWriter.value("continuousPhysics", continuousPhysics);
        jsonWriter.value("autoClearForces", autoClearForces);
        JsonStringWriter jcategories = jsonWriter.array("categories");
        // The JSON array always holds exactly 16 category names.
        for (int i = 0; i < 16; i++) jcategories.value(this.categories.get(i));
        jcategories.end();
        jsonWriter.end();
    }

    @Override
    public void read(DataFile file) throws IOException {
        file.read(gravity);
        timeStep = file.readInt();
        velIterations = file.readInt();
        posIterations = file.readInt();
        pixelRatio = file.readFloat();
        debugDraw = file.readBoolean();
        allowSleep = file.readBoolean();
        warmStart = file.readBoolean();
        subStepping = file.readBoolean();
        continuousPhysics = file.readBoolean();
        autoClearForces = file.readBoolean();
        // Cleared first so that the 16 names read replace the defaults instead of being appended
        // after them.
        categories.clear();
        for (int i = 0; i < 16; i++) categories.add(file.readString());
    }

    @Override
    public String extension() {
        return getClass().getName();
    }
}
