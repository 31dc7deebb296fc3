package io.syremex.game;

import io.syremex.app.App;
import io.syremex.app.AppManifest;
import io.syremex.game.core.FixedStep;
import io.syremex.game.core.GameLoop;
import io.syremex.game.core.GameManifest;
import io.syremex.game.core.Loop;
import io.syremex.game.core.VariableStep;

/**
 * 
 * Game class.
 *
 */
public abstract class Game extends App implements GameLoop {
	
	/** Application game Loop */
	private Loop loop;

	/**
	 * Set the {@link GameManifest} information into actual contexts.
	 *
	 * @param manifest Game manifest information
	 */
	private void setManifest(GameManifest manifest) {
		canvas().size().set(manifest.size());
		
		// Any loopType other than "fixed" or "variable" leaves the loop null, so next() does
		// nothing until setLoop() supplies one.
		switch (manifest.loopType) {
			case "fixed":
				loop = new FixedStep(this, manifest.fps, manifest.ups);
				break;
			case "variable":
				loop = new VariableStep(this, manifest.fps);
				break;
			default:
				loop = null;
				break;
		}		
	}
	
	/** 
	 * User fixed time step method used on a {@link Loop} 
	 * @see FixedStep 
	 */
	public abstract void fixedStep();

	/** 
	 * User variable time step method used on a {@link Loop}
	 * @see VariableStep
	 */
	public abstract void variableStep(float delta, double alpha);
	
	/** User Free Resources method. Override to add more */
	@Override
	public void free() { }
	
	/** Returns a {@link GameManifest GameManifest} on which the user overrides this method */
	public abstract GameManifest manifest();
	
	/** 
	 * Set a {@link Loop Loop} linked to this {@linkplain Game game} 
	 * 
	 * @param loop Game Loop
	 */
	public void setLoop(Loop loop) {
		this.loop = loop;
		
	}
	
	/** Return this {@linkplain Game game}'s {@link Loop Loop}*/
	public Loop loop() {
		return loop;
	}
	
	/** Advances a {@linkplain Game game} through a Loop {@linkplain Loop#next() next} step */
	@Override
	public final void next() {
		// A null loop is allowed and makes this a no-op.
		if (loop != null)
			loop.next();
	}
	
	/** Launch this {@linkplain Game game} using its {@linkplain GameManifest manifest} */ 
	public void launch() {
		launch(manifest());
	}
	
	/** Launch this {@linkplain Game game} using a {@linkplain GameManifest manifest} */
	@Override
	public void launch(AppManifest manifest) {
		// The manifest must be a GameManifest or the cast fails. The canvas size and loop are set
		// before super.launch runs.
		setManifest((GameManifest) manifest);
		super.launch(manifest);
	}

	/** Returns this app */
	@Override
	public Game app() {
		return this;
	}
}
