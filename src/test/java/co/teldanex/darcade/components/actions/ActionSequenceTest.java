/*
 * Builds a scene whose sequence nodes hold recording child actions. It performs each sequence
 * once, stops one of them, and checks how often each action ran.
 */
package co.teldanex.darcade.components.actions;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.Rec;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionSequenceTest {

	@After public void clean() { TestScenes.deleteAll(); }

	/**
	 * The node carries a Rec component, with its "result" property set, that counts its runs in
	 * actions.
	 */
	private static TestScenes.Node act(String name, boolean result) { return node(name, 0, 0).component(Rec.class, "result", result); }

	@Test public void sequences() throws Exception {
		TestScenes.write("menu", null, node("root", 0, 0,
			node("Stop", 0, 0, act("a", true), act("b", false), act("c", true)).component(ActionSequence.class, "forcePropagation", false),
			node("Force", 0, 0, act("d", false), act("e", true), node("plain", 0, 0), act("f", true)).component(ActionSequence.class),
			node("Named", 0, 0).component(ActionSequence.class, "fromChildren", false, "forcePropagation", false,
				"first", "x", "second", "y", "third", "z", "fourth", "nope"),
			act("x", true), act("y", false), act("z", true),
			node("Two", 0, 0, act("g", false), act("h", true)).component(ActionSequence2.class),
			node("Lone", 0, 0, act("i", true)).component(ActionSequence.class),
			node("Lone2", 0, 0).component(ActionSequence2.class)));
		SceneNode root = TestScenes.startStill(1280, 720).currentScreen().scene().root();
		// performAction must report true for each of the four sequences.
		for (String seq : new String[]{"Stop", "Force", "Named", "Two"})
			assertTrue(((ActionableComponent) root.findByName(seq).component()).performAction(null));
		((ActionableComponent) root.findByName("Stop").component()).stopAction();
		StringBuilder runs = new StringBuilder();
		// split("") yields single letters, so each action adds one digit in the order a to h.
		for (String a : "abcdefxyzgh".split("")) runs.append(((Rec) root.findByName(a).component()).actions);
		// Reading the digits: a and b ran twice and c never; d, e, f, x and y ran once; z never; g
		// once and h never.
		assertEquals("22011111010", runs.toString());
		// Lone and Lone2 are expected to be gone from the tree once the scene has started.
		assertNull(root.findByName("Lone"));
		assertNull(root.findByName("Lone2"));
	}
}
