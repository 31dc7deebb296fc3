package io.syremex.text;

import android.graphics.Typeface;

import io.syremex.app.Files;
import io.syremex.files.FileUtils;
import io.syremex.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android typeface loaded from a cached file copy. info is never set from -1 here, so scaling is
 * always 1 and kerning 0.
 */
public class FontFace implements io.syremex.text.api.FontFace {

    private long info = -1;

    private String id = "";

    private Typeface font;

    public FontFace(final String name) {
        final File fontsDir = new File(Files.cache(), "fonts");
        if (!fontsDir.exists()) {
            fontsDir.mkdirs();
            Logger.log("FontFace: create " + fontsDir.getAbsolutePath());
        }

        // Names with the same hash share one cache file. Math.abs leaves Integer.MIN_VALUE
        // negative, so such a name keeps a leading '-'.
        id = Math.abs(name.hashCode()) + "." + FileUtils.getExtension(name);

        // Fonts are copied into the cache directory so the typeface can be created from a file
        final File font = new File(fontsDir, id);
        // An existing cache file is reused as is, without checking its content.
        if (!font.exists()) {
            try {
                try (InputStream source = FileUtils.open(name)) {
                    // available() may be 0 for streams that do not know their size.
                    byte[] buffer = new byte[Math.max(source.available(), 8192)];
                    int read;

                    try (BufferedOutputStream target = new BufferedOutputStream(new FileOutputStream(font))) {
                        // Copies until the end of the stream.
                        while ((read = source.read(buffer)) > 0) {
                            target.write(buffer, 0, read);
                        }
                    }

                    Logger.log("FontFace: font loaded and cached " + font.getAbsolutePath());
                }
            } catch (IOException e) {
                Logger.trace(e);
                // On a copy failure the typeface stays null, so get() returns null, and the partial
                // copy is not kept as the cache.
                font.delete();
                return;
            }
        } else {
            Logger.log("FontFace: create from cache " + font.getAbsolutePath());
        }

        this.font = Typeface.createFromFile(font);
        Logger.log("FontFace: typeface loaded > " + this.font.toString());
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Typeface get(int size) {
        return font;
    }

    @Override
    public float pixelScalingFactor(int size) {
        if (info == -1) return 1;

        return 1;
    }

    @Override
    public float kerning(final int first, final int second) {
        if (info == -1) return 0;

        return 0;
    }

    @Override
    public void free() {
        if (info == -1) return;

        info = -1;
    }

}
