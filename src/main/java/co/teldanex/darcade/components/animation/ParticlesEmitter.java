package co.teldanex.darcade.components.animation;

import io.syremex.colors.RGBA;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.particles.ParticlesRender;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNodeSprite;

import java.util.Random;

/**
 * Bursts of particles drawn with a ParticlesRender. The node's sprite region is the particle
 * image; the sprite itself is made transparent so only the particles show it. Each particle flies
 * off in a random direction, falls with the world's gravity and shrinks away over `life` seconds.
 */
public class ParticlesEmitter extends ComponentAdapter {

  public int count = 20;
  public float speed = 5f;
  public float life = 1f;
  public float radius = 0.2f;

  private final Random random = new Random();
  private float[] x, y, vx, vy, age;
  private int alive = 0;
  private RGBA color;
  private ParticlesRender render;

  @Override
  public void onInit() {
    x = new float[count];
    y = new float[count];
    vx = new float[count];
    vy = new float[count];
    age = new float[count];

    RGBA c = node().sprite().color;
    color = new RGBA(255, 255, 255, 1f);
    color.to(c.r, c.g, c.b, c.a);
    c.to(c.r, c.g, c.b, 0f);
  }

  /**
   * Replaces any running burst with count new particles at the world position.
   */
  public void emit(Vector position) {
    for (int i = 0; i < count; i++) {
      float angle = random.nextFloat() * 2f * (float) Math.PI;
      float v = speed * (0.5f + 0.5f * random.nextFloat());
      x[i] = position.x;
      y[i] = position.y;
      vx[i] = v * (float) Math.cos(angle);
      vy[i] = v * (float) Math.sin(angle);
      age[i] = 0f;
    }
    alive = count;
  }

  public void stop() {
    alive = 0;
  }

  /**
   * Moves by one fixed step scaled like the scene; dead particles are swapped out of the front.
   */
  @Override
  public void fixedStep() {
    if (alive == 0) return;
    float dt = scene().fixedStepScale() / game().loop().ups();
    Vector gravity = scene().world().gravity();
    for (int i = alive - 1; i >= 0; i--) {
      age[i] += dt;
      if (age[i] >= life) {
        alive--;
        x[i] = x[alive];
        y[i] = y[alive];
        vx[i] = vx[alive];
        vy[i] = vy[alive];
        age[i] = age[alive];
        continue;
      }
      vx[i] += gravity.x * dt;
      vy[i] += gravity.y * dt;
      x[i] += vx[i] * dt;
      y[i] += vy[i] * dt;
    }
  }

  /**
   * Draws the particles with the scene matrix. The render is made on first use, on the GL thread.
   */
  @Override
  public void render(float[] matrix) {
    if (alive == 0) return;
    SceneNodeSprite sprite = node().sprite();
    if (render == null) render = new ParticlesRender(count, true);
    render.setTexture(sprite.texture(), 0);
    for (int i = 0; i < alive; i++) {
      render.circle(x[i], y[i], radius * (1f - age[i] / life), 0f, sprite.region(), color);
    }
    render.draw(matrix);
  }

  @Override
  public void onDestroyed() {
    if (render != null) render.free();
  }
}
