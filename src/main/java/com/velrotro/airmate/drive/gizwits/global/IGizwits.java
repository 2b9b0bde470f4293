/*
 * Pairs a Gizwits action type with the handler that serves it.
 */
package com.velrotro.airmate.drive.gizwits.global;

 public interface IGizwits {
	GizwitsActionType getActionType();
	IGEvent getGizwitsEvent();
}
