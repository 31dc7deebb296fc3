package io.syremex.xy.easing;

/**
 * Easing curve: maps progress t in 0..1 to the eased progress (0 at 0, 1 at 1; some curves overshoot
 * in between).
 */
@FunctionalInterface
public interface Interpolator
{
    float interpolate(float t);
}
