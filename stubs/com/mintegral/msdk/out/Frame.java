/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk.out;

public class Frame {
}
