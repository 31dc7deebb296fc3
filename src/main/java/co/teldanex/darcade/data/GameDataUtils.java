package co.teldanex.darcade.data;

import io.syremex.api.Files;
import io.syremex.files.FileUtils;

public class GameDataUtils {

	private static final String FILE_NAME = "gamedata";

	/**
	 * Reads the saved game data from the files' internal directory, or starts an empty one there
	 * when there is no file yet.
	 */
	public static GameData get(Files files) {
		String dir = files.internalDir().getAbsolutePath() + "/";
		GameData data = new GameData();
		data.setFileName(FILE_NAME);
		data.setLocation(files, dir);
		if (FileUtils.exists(dir + FILE_NAME + data.extension())) data.loadFrom(files, dir);
		return data;
	}
}
