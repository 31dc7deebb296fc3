package io.syremex.xy.scene;

import io.syremex.events.BlockingChannel;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.xy.GameInstance;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Base of node components. Components are made by class name with a no-argument constructor, get
 * their public fields from the scene file, and are then called back through the methods below.
 */
public class ComponentAdapter {

	/** Channel of events sent with emit(String), shared by the whole game. */
	private static final String GAME_CHANNEL = "game";

	SceneNode node;
	Scene scene;

	public SceneNode node() {
		return node;
	}

	public Scene scene() {
		return scene;
	}

	public SceneScreen screen() {
		return scene.screen;
	}

	public GameInstance game() {
		return scene.screen.game();
	}

	public boolean hasChildren() {
		return node.hasChildren();
	}

	/**
	 * Sends eventName on the game channel rather than on the screen's.
	 */
	public void emit(String eventName) {
		BlockingChannel.open(GAME_CHANNEL).emit(eventName);
	}

	/**
	 * The fully qualified class name, as scene files list it.
	 */
	public String getClassName() {
		return getClass().getName();
	}

	//-----------------------------------------------------
	// Callbacks
	//-----------------------------------------------------
	/** The tree exists and the fields are set. */
	public void onInit() {}

	/** Every component ran onInit. */
	public void onReady() {}

	/** The component was destroyed, alone or with its node or scene. */
	public void onDestroyed() {}

	/** Nodes were taken out of the tree while the scene was initialised. */
	public void onSceneChange() {}

	public void onChildAdded(SceneNode child) {}

	public void onChildRemoved(SceneNode child) {}

	/** Once per fixed step, unless the scene's fixed step scale is 0. */
	public void fixedStep() {}

	/** Once per frame with the scaled frame time in seconds, unless the variable step scale is 0. */
	public void step(float delta) {}

	/** Drawing of the component's own, over the scene's sprites, at every frame. */
	public void render(float[] matrix) {}

	/** Debug drawing, while the world definition's debugDraw is on. */
	public void draw(Shaper shaper, float[] matrix, SceneNode requestingNode) {}

	/**
	 * A contact began, when this node's body receives collisions. other owns the other fixture and
	 * may have no body of its own; the ints are the hash codes of the other and of this fixture's
	 * owner.
	 */
	public void onCollisionEnter(SceneNode other, int otherFixtureId, int fixtureId, Contact contact,
								 Fixture thisFixture, Fixture otherFixture) {}

	public void onCollisionExits(SceneNode other, int otherFixtureId, int fixtureId, Contact contact,
								 Fixture thisFixture, Fixture otherFixture) {}
}
