/*
 * Declares two callbacks, each handing the implementer a single boolean flag.
 */
package com.melrilio.oem.view;

/**
 * Callback for number-input events.
 */
public interface IKcInputNumberListener {
	public void OnInputNumber(boolean hasNumber);
	public void OnContactsInputNumber(boolean keypadShown);
}
