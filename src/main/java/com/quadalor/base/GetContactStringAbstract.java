package com.quadalor.base;

import android.content.Context;

/**
 * SKELETON: filled in by issue 5
 */
public abstract class GetContactStringAbstract {
	public static GetContactStringAbstract InitialGetContact() {
		return null;
	}

	public abstract String[] getContacNumberByContactId(Context context, String contactId);
}
