/*
 * Serialisable loop settings: a timing mode flag and two integer rates. The binary form is three
 * ints in the order type, fps, ups, and read must consume them in that same order. The JSON form
 * writes the same three fields under an object named from asName or a default.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class Loop implements DataFile.Entity {

    /**
     * type holds one of these two constants, and VARIABLE_TIME_STEP is the default.
     */
    public static int FIXED_TIME_STEP = 1;
    public static int VARIABLE_TIME_STEP = 0;

    public int type = VARIABLE_TIME_STEP;
    public int fps = 30;
    public int ups = 24;



    @Override
    public void write(DataFile df) throws IOException {
        df.writeInt(type);
        df.writeInt(fps);
        df.writeInt(ups);
    }

    @Override
    public void writeAsJson(JsonStringWriter out, String asName, boolean named) {
        JsonStringWriter root = out.object(DataFile.Entity.getJsonObjectNameOrDefault(asName, this));
        root.value("type", type);
        root.value("fps", fps);
        root.value("ups", ups);
        root.end();
    }

    @Override
    public void read(DataFile df) throws IOException {
        type = df.readInt();
        fps = df.readInt();
        ups = df.readInt();
    }

    @Override
    public String extension() {
        return getClass().getName();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("type", type)
                .append("fps", fps)
                .append("ups", ups)
                .toString();
    }
}
