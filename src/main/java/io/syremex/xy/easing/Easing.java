/*
 * Maps an easing kind and a modifier to an Interpolator, and parses lowercase names into those two
 * enums. getFunctionFromString and getModFromString turn text such as "cubic" and "in-out" into
 * enum values, and interpolator picks the matching static method reference from the math
 * interpolation classes. Each step has a fallback, so unknown text ends up as linear easing in,
 * but null input to any of the three methods throws NullPointerException.
 */
package io.syremex.xy.easing;

import io.syremex.math.interpolation.Back;
import io.syremex.math.interpolation.Bounce;
import io.syremex.math.interpolation.Circ;
import io.syremex.math.interpolation.Cubic;
import io.syremex.math.interpolation.Elastic;
import io.syremex.math.interpolation.Expo;
import io.syremex.math.interpolation.Linear;
import io.syremex.math.interpolation.Quad;
import io.syremex.math.interpolation.Quart;
import io.syremex.math.interpolation.Quint;
import io.syremex.math.interpolation.Sine;

/**
 Easing interpolation and functions.
 */
public class Easing
{

    /**
     * Easing types/functions.
     */
    public enum FUNCTION
    {
        /**
         * LINEAR has no case in interpolator, so it always yields Linear::easeIn whatever the
         * modifier.
         */
        BACK,
        BOUNCE,
        SINE,
        CIRC,
        CUBIC,
        EXPO,
        LINEAR,
        QUAD,
        QUART,
        QUINT,
        ELASTIC
    }

    /**
     * Easing modifiers.
     */
    public enum MOD
    {
        /**
         * OUT_IN has no branch of its own in interpolator; like IN_OUT it reaches each inner
         * switch's default and gets that function's easeInOut.
         */
        IN,
        OUT,
        IN_OUT,
        OUT_IN
    }

    /**
     Get a easing interpolator from a function and a modifier.
     */
    public static Interpolator interpolator (FUNCTION f, MOD m)
    {
        // The starting value is also the result for LINEAR, which the outer switch does not list,
        // so LINEAR with any modifier, even null, returns Linear::easeIn.
        Interpolator i = Linear::easeIn;

        // A null f makes this switch throw NullPointerException; for any listed function a null m
        // throws the same way in the inner switch.
        switch ( f )
        {
            case BACK:
                switch ( m )
                {
                    case IN:
                        i = Back::easeIn;
                        break;
                    case OUT:
                        i = Back::easeOut;
                        break;
                    // default covers IN_OUT and OUT_IN, and the same shape repeats for every
                    // function below. Example: (CUBIC, OUT_IN) returns Cubic::easeInOut.
                    default:
                        i = Back::easeInOut;
                        break;
                }
                break;

            case BOUNCE:
                switch ( m )
                {
                    case IN:
                        i = Bounce::easeIn;
                        break;
                    case OUT:
                        i = Bounce::easeOut;
                        break;
                    default:
                        i = Bounce::easeInOut;
                        break;
                }
                break;

            case SINE:
                switch ( m )
                {
                    case IN:
                        i = Sine::easeIn;
                        break;
                    case OUT:
                        i = Sine::easeOut;
                        break;
                    default:
                        i = Sine::easeInOut;
                        break;
                }
                break;

            case CIRC:
                switch ( m )
                {
                    case IN:
                        i = Circ::easeIn;
                        break;
                    case OUT:
                        i = Circ::easeOut;
                        break;
                    default:
                        i = Circ::easeInOut;
                        break;
                }
                break;

            case CUBIC:
                switch ( m )
                {
                    case IN:
                        i = Cubic::easeIn;
                        break;
                    case OUT:
                        i = Cubic::easeOut;
                        break;
                    default:
                        i = Cubic::easeInOut;
                        break;
                }
                break;

            case EXPO:
                switch ( m )
                {
                    case IN:
                        i = Expo::easeIn;
                        break;
                    case OUT:
                        i = Expo::easeOut;
                        break;
                    default:
                        i = Expo::easeInOut;
                        break;
                }
                break;

            case QUAD:
                switch ( m )
                {
                    case IN:
                        i = Quad::easeIn;
                        break;
                    case OUT:
                        i = Quad::easeOut;
                        break;
                    default:
                        i = Quad::easeInOut;
                        break;
                }
                break;

            case QUART:
                switch ( m )
                {
                    case IN:
                        i = Quart::easeIn;
                        break;
                    case OUT:
                        i = Quart::easeOut;
                        break;
                    default:
                        i = Quart::easeInOut;
                        break;
                }
                break;

            case QUINT:
                switch ( m )
                {
                    case IN:
                        i = Quint::easeIn;
                        break;
                    case OUT:
                        i = Quint::easeOut;
                        break;
                    default:
                        i = Quint::easeInOut;
                        break;
                }
                break;

            case ELASTIC:
                switch ( m )
                {
                    case IN:
                        i = Elastic::easeIn;
                        break;
                    case OUT:
                        i = Elastic::easeOut;
                        break;
                    default:
                        i = Elastic::easeInOut;
                        break;
                }
                break;
        }

        return i;
    }


    /**
     * Matches exact lowercase names only: "Cubic", "linear" or any other unmatched text falls back
     * to LINEAR, and null throws NullPointerException from the string switch.
     */
    public static FUNCTION getFunctionFromString (String value)
    {
        FUNCTION f = FUNCTION.LINEAR;

        switch ( value )
        {
            // A new FUNCTION constant needs a case here and a branch in interpolator, or it parses
            // to LINEAR and eases as Linear::easeIn.
            case "back":
                f = FUNCTION.BACK;
                break;

            case "bounce":
                f = FUNCTION.BOUNCE;
                break;

            case "sine":
                f = FUNCTION.SINE;
                break;

            case "circ":
                f = FUNCTION.CIRC;
                break;

            case "cubic":
                f = FUNCTION.CUBIC;
                break;

            case "expo":
                f = FUNCTION.EXPO;
                break;

            case "quad":
                f = FUNCTION.QUAD;
                break;

            case "quart":
                f = FUNCTION.QUART;
                break;

            case "quint":
                f = FUNCTION.QUINT;
                break;

            case "elastic":
                f = FUNCTION.ELASTIC;
                break;
        }

        return f;
    }


    /**
     * Modifier names use hyphens, as "in-out" and "out-in"; "in" and unmatched text such as
     * "IN_OUT" or "inout" all return IN, while null throws NullPointerException.
     */
    public static MOD getModFromString (String value)
    {
        // IN is both the result for "in" and the fallback, which is why "in" needs no case.
        MOD m = MOD.IN;

        switch ( value )
        {
            case "out":
                m = MOD.OUT;
                break;

            case "in-out":
                m = MOD.IN_OUT;
                break;

            case "out-in":
                m = MOD.OUT_IN;
                break;
        }

        return m;
    }

}
