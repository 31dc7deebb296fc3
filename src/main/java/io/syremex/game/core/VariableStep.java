package io.syremex.game.core;

/**
 * Runs one variableStep per frame with the seconds since the previous frame.
 */
public class VariableStep extends Loop {

	public VariableStep(GameLoop game, int fps) {
		super(game, fps);
	}

	@Override
	public void next() {
		game.variableStep(elapsed() / 1e9f, 1);
	}

	/** Updates follow the frames. */
	@Override
	public int ups() {
		return fps();
	}

}
