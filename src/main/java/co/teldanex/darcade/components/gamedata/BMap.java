/*
 * Keeps a binary map file in the game's internal directory, loading it on init or creating it from
 * defaults. It passes per-key change events on to listeners registered through onDataChange. The
 * file gets this component as its change listener only when the first listener is added.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.bmap.BinaryMapFile;
import io.syremex.bmap.DataType;
import io.syremex.bmap.MapDataType;
import io.syremex.bmap.OnDataChange;
import io.syremex.collections.Array;
import io.syremex.files.FileUtils;

public class BMap extends ComponentAdapterExtended implements OnDataChange {

  public String fileName;
  public boolean readOnly = false;

  private String dir;
  private final BinaryMapFile file = new BinaryMapFile();
  private Array<Array<OnDataChange>> dataListener;


  @Override
  public void onInit() {
    dir = game().files().internalDir().getAbsolutePath() + "/";

    file.setFileName(fileName);

    // A missing file is filled from defaultValues and written out unless readOnly is set, so later
    // runs load it instead.
    boolean exists = FileUtils.exists(dir + fileName + file.extension());
    if (exists) {
      file.loadFrom(game().files(), dir);
    } else {
      file.set(defaultValues());
      if (!readOnly) file.saveTo(game().files(), dir);
    }

  }


  public final MapDataType file() {
    return file.get();
  }

  public final DataType find(String key) {
    return file.find(key);
  }

  public void save() {
    if (readOnly) return;
    file.saveTo(game().files(), dir);
  }

  public MapDataType defaultValues() {
    return MapDataType.create(file);
  }

  public void onDataChange(DataType key, OnDataChange listener) {
    if (dataListener == null) {
      // The registry is sized by the file's number of data entries and indexed by each key's
      // index. Each key gets its own listener list, created on first use.
      dataListener = new Array<>(file.getNumData());
      file.setOnChangeListener(this);
    }

    Array<OnDataChange> listeners = dataListener.get(key.index());
    if (listeners == null) {
      listeners = new Array<>(1);
      dataListener.set(key.index(), listeners);
    }

    listeners.add(listener);
  }

  @Override
  public void onChange(DataType member, Object oldValue, Object newValue) {
    Array<OnDataChange> listeners = dataListener.get(member.index());
    // Keys with no registered listeners are ignored.
    if (listeners == null) return;
    for (int i=0, len=listeners.size; i<len; i++) {
      listeners.get(i).onChange(member, oldValue, newValue);
    }
  }

}
