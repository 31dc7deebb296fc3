/*
 * Checks that FixedOrthoCamera keeps one side of the view at a fixed size when the surface
 * changes. At 1280×720 the scene matrix must show a view 640 wide and 360 high with y flipped, and
 * each later surface size must keep the chosen side and stretch the other.
 */
package co.teldanex.darcade.components.editor;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedOrthoCameraTest {

	@After public void clean() { TestScenes.deleteAll(); }

	@Test public void keepsTheFixedSide() throws Exception {
		TestScenes.write("menu", null, node("root", 0, 0, node("Cam", 0, 0).component(FixedOrthoCamera.class)));
		GameInstance game = TestScenes.startStill(1280, 720);
		float[] m = game.currentScreen().scene().matrix();
		assertArrayEquals(new float[]{2 / 640f, -2 / 360f, -1, 1}, new float[]{m[0], m[5], m[10], m[15]}, 1e-6f);
		assertEquals(0, m[12], 0);
		// The vertical side is still fixed, so the height stays 360 and 800×600 gives a width of
		// 360 × 800 / 600 = 480. The same array m is read again, so the scene must update its
		// matrix in place.
		TestScenes.canvas.onSurfaceChanged(null, 800, 600);
		assertArrayEquals(new float[]{2 / 480f, -2 / 360f}, new float[]{m[0], m[5]}, 1e-6f);
		FixedOrthoCamera cam = (FixedOrthoCamera) game.currentScreen().scene().root().findByName("Cam").component();
		// With the horizontal side fixed, the width stays 640 and the height becomes 640 × 600 /
		// 800 = 480.
		cam.vertical = false;
		TestScenes.canvas.onSurfaceChanged(null, 800, 600);
		assertArrayEquals(new float[]{2 / 640f, -2 / 480f}, new float[]{m[0], m[5]}, 1e-6f);
	}
}
