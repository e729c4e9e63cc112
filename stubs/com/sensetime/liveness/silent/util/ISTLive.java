/*
 * Stand-in for the SenseTime silent-liveness SDK's callback (not served by any registry).
 */
package com.sensetime.liveness.silent.util;

public interface ISTLive {
    void confirm();
}
