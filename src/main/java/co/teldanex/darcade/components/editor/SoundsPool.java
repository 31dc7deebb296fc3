package co.teldanex.darcade.components.editor;

import io.syremex.api.audio.Sound;
import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.FileUtils;
import io.syremex.log.Logger;
import io.syremex.xy.scene.ComponentAdapter;

import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Named sounds of a scene, for its components and for the overlays over it. sounds lists the files
 * under path, separated by commas ("tick.ogg,jump.ogg"); each is named by its file name without the
 * extension ("tick"). A sound plays only while the game's audio is available.
 */
public class SoundsPool extends ComponentAdapter {

  public String path = "res://sounds/";
  public String sounds = "";

  private final Map<String, Sound> pool = new Map<>();
  private final Array<Integer> ids = new Array<>();
  private SoundPool soundPool;

  /**
   * Sounds load into the app's pool, so the app's audio pauses and resumes them. Android's
   * SoundPool loads from a file path, so each sound is copied out of its URI first.
   */
  @Override
  public void onInit() {
    String[] files = sounds.split(",");
    soundPool = game().audio().pool();
    for (String name : files) {
      name = name.trim();
      if (name.isEmpty()) continue;
      try (InputStream in = FileUtils.open(path + name)) {
        if (in == null) continue;
        File file = File.createTempFile("sound_", "_" + name);
        file.deleteOnExit();
        FileUtils.copy(in, file);
        int id = soundPool.load(file.getAbsolutePath(), 1);
        ids.add(id);
        pool.put(name.split("\\.")[0], () -> {
          if (game().audio().isAvailable()) soundPool.play(id, 1f, 1f, 0, 0, 1f);
        });
      } catch (IOException e) {
        Logger.trace(e);
      }
    }
  }

  /**
   * Null when the pool has no sound of that name.
   */
  public Sound get(String name) {
    return pool.get(name);
  }

  @Override
  public void onDestroyed() {
    if (game().audio().isAvailable()) for (int id : ids) soundPool.unload(id);
  }
}
