package com.velrotro.maiacmelib.singleactivity.inter;

/**
 * <p>
 * Description:	
 * ITitleBarInit marker interface for classes that initialize a title bar
 * </p>
 */
public interface ITitleBarInit {
	
}
