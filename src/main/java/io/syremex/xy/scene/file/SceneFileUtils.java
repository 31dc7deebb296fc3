/*
 * Entry points for switching the game to a scene and for skipping past a scene file's leading
 * data. loadAndSet either loads the file now and queues the screen change, or lets the asset
 * loader call back once loading is done. skipSceneData leaves a stream positioned after the
 * header, assets and settings.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.tasks.Task;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneScreen;

import java.io.IOException;

public class SceneFileUtils
{
	public static void loadAndSet(GameInstance game, String sceneName) {
		loadAndSet(game, sceneName, /* freeCurrent = */ true, /* loadAsync = */ false);
	}
	
	public static void loadAndSet(GameInstance game, String sceneName, boolean freeCurrent, boolean loadAsync) {
		// In synchronous mode the file is loaded immediately, and only the screen swap is queued
		// as a task.
		if(!loadAsync) {
			var sf = game.assets().sceneFile(sceneName);
			game.queue( new Task(true, true) {
				@Override
				public void run() { game.setScreen( new SceneScreen(sf), freeCurrent ); }
			});
		} else {
			game.assets().sceneFile(sceneName, (sf) -> game.setScreen( new SceneScreen(sf), freeCurrent ) );
		}
	}
	
	//-----------------------------------------------------
	
	public static void skipSceneData(SceneFile sceneFile, DataFile from) 
			throws IOException, DataFile.WrongFileSignature 
	{
		if(!from.checkSignature(sceneFile.signature())) {
			throw new DataFile.WrongFileSignature(sceneFile.fileName());
		}

		var header = (SceneFileHeader) from.read(new SceneFileHeader(sceneFile) );
		
		// Together these skips pass both sections that follow the header, so the next read starts
		// at the tree data.
		from.skip(header.assetsSize);
		from.skip(header.settingsSize);
	}
}
