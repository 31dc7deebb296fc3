/*
 * Counts down from timeout on three digit nodes, with one counter tick per step while running.
 * safeInit finds the digits under "Numbers" and starts a count, while onReady finds the show and
 * hide Animate components and the sound pool, then applies the scene reset. Each counter change
 * plays the tick sound if one is loaded and shows from minus the counter's value. When the counter
 * is done, it runs onFinish, stops and hides. cancel and onSceneReset stop the count, and step
 * only advances the counter while isRunning is true.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.components.actions.Animate;
import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.darcade.framework.Counter;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.api.audio.Sound;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;

/**
 * Both animations are read only when hide or show runs, so until onReady has found them, showing
 * and hiding do nothing.
 */
public class TimeoutWatch extends ComponentAdapterExtended implements OnSceneResetListener {

  private final int DIGITS = 3;
  private final SceneNode[] nodes = new SceneNode[DIGITS];
  private final int[] numbers = new int[DIGITS];
  private Animate hideAnimation;
  private Animate showAnimation;

  public int timeout = 300;

  private Sound sound;
  private SoundsPool soundPool;

  private Counter counter;

  private boolean isRunning = false;

  @Override
  public void safeInit() {
    findByName(node(), "Numbers", node -> {
      nodes[0] = node.findByName("0");
      nodes[1] = node.findByName("1");
      nodes[2] = node.findByName("2");
    }, Logger::error);

    // Returning here leaves isRunning false, so step never calls next on a counter that was not
    // created.
    if (nodes[0] == null || nodes[1] == null || nodes[2] == null) {
      node().removeFromScene();
      return;
    }

    set(timeout, null, () -> Logger.log("finished"));
  }

  @Override
  public void onReady() {
    findByName(node(), "Hide Animation", node -> {
      getComponent(node, Animate.class, c -> hideAnimation = c, null);
    });

    findByName(node(), "Show Animation", node -> {
      getComponent(node, Animate.class, c -> showAnimation = c, null);
    });

    setSoundPool();

    onSceneReset();
  }

  public void setSoundPool() {
    // On an overlay, the pool is searched in the current screen's scene instead of this one.
    if (screen().isOverlay()) soundPool = game().currentScreen().scene().root().findComponentByClass(SoundsPool.class, true);
    else soundPool = scene().root().findComponentByClass(SoundsPool.class, true);
  }

  @Override
  public void onSceneReset() {
    isRunning = false;

    if (showAnimation != null) showAnimation.stopAction();
    if (hideAnimation != null) hideAnimation.stopAction();
  }

  public void cancel() {
    isRunning = false;
    hide();
  }

  /**
   * Each call replaces the counter, so a count already in progress is dropped.
   */
  public void set(int from, String onTickSound, Runnable onFinish) {
    (counter = new Counter(from, 1L)).onChange((value) -> {
      if (sound != null) sound.play();
      set(from - value);
      if (counter.done()) {
        onFinish.run();
        isRunning = false;
        hide();
      }
    });
    counter.start();

    // The sound is looked up once: after the first successful load, later onTickSound names are
    // ignored. With no pool or no name, ticks stay silent.
    if (sound == null && soundPool != null && onTickSound != null)
      sound = soundPool.get(onTickSound);

    isRunning = true;
    show();
  }

  /**
   * Fills digits from the right, for example 42 becomes 0,4,2, and each digit value is used as the
   * sprite's region index.
   */
  public void set(int i) {
    numbers[0] = 0;
    numbers[1] = 0;
    numbers[2] = 0;

    if (i > 0) {
      for (int j = numbers.length - 1; i > 0; i /= 10) numbers[j--] = i % 10;
    }

    for (int j = 0; j < numbers.length; j++) {
      nodes[j].sprite().setRegion(numbers[j]);
    }
  }

  private void hide() {
    if (hideAnimation != null) hideAnimation.performAction();
  }

  private void show() {
    // The hide animation is stopped first so that it does not keep running against the show
    // animation.
    if (hideAnimation != null) hideAnimation.stopAction();
    if (showAnimation != null) showAnimation.performAction();
  }

  @Override
  public void step(float delta) {
    if (!isRunning) return;
    counter.next();
  }

  public boolean isRunning() {
    return isRunning;
  }
}
