package com.melrilio.oem.view;

/**
 * Callback for number-input events; the flag's meaning is left to implementers.
 */
public interface IKcInputNumberListener {
	public void OnInputNumber(boolean hasNumber);
	public void OnContactsInputNumber(boolean keypadShown);
}
