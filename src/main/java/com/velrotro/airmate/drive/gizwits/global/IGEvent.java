/*
 * Callback invoked with an incoming object, returning a string result.
 */
package com.velrotro.airmate.drive.gizwits.global;

public interface IGEvent {
 String event(Object obj);
}
