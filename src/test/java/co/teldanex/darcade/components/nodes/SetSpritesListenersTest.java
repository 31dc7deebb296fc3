/*
 * Checks that SetSpritesListeners links another node's sprite animation to actionables. A
 * three-frame animated strip is started through Animate and run for 0.5 s in five steps, and Rec
 * nodes count how often each hook fired.
 */
package co.teldanex.darcade.components.nodes;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import co.teldanex.darcade.components.actions.Animate;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.Rec;
import io.syremex.xy.scene.SceneNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetSpritesListenersTest {

	@After public void clean() { TestScenes.deleteAll(); }

	@Test public void spriteCallbacksRunActionables() throws Exception {
		TestScenes.sprites("strip", 3, 4, 4);
		TestScenes.Node anim = node("Anim", 0, 0).sprite("strip").component(Animate.class);
		// Animation is switched on in the sprite definition so the strip can advance once Animate
		// starts it.
		anim.def.spriteDefinition.setOverrideDefaults(true).setAnimate(true);
		TestScenes.write("menu", null, node("root", 0, 0, anim,
			node("L", 0, 0).component(SetSpritesListeners.class, "node", "Anim", "onStart", "A1", "onChange", "A2", "onFinish", "A3"),
			node("L2", 0, 0).component(SetSpritesListeners.class, "node", "A1", "onStart", "A1"),
			node("A1", 0, 0).component(Rec.class), node("A2", 0, 0).component(Rec.class), node("A3", 0, 0).component(Rec.class)));
		GameInstance game = TestScenes.startStill(1280, 720);
		SceneNode root = game.currentScreen().scene().root();
		// L2 targets A1, which has no sprite, and the test expects L2 removed from the tree.
		assertNull(root.findByName("L2"));
		((Animate) root.findByName("Anim").component()).performAction();
		for (int i = 0; i < 5; i++) game.variableStep(.1f, 0);
		StringBuilder runs = new StringBuilder();
		for (String a : new String[]{"A1", "A2", "A3"}) runs.append(((Rec) root.findByName(a).component()).actions);
		// Start and finish fire once each and the frame change fires three times, giving 1, 3 and
		// 1.
		assertEquals("131", runs.toString());
	}
}
