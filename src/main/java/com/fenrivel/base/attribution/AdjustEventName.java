package com.fenrivel.base.attribution;

import android.content.Context;

public enum AdjustEventName
{
	PURCHASE("purchase"),
	LEVEL_5("level_5");

	private final String eventName;

	AdjustEventName(String eventName)
	{
		this.eventName = eventName;
	}

	/**
	 * The string resource is named exactly as eventName, such as level_5. If it is missing, the id
	 * is 0 and getString throws Resources.NotFoundException.
	 */
	public String token(Context mContext){

		// fetch the ID for the string resource named after the event
		int eventId = mContext.getResources().getIdentifier(
				eventName,
				"string",
				mContext.getPackageName()
		);

		return mContext.getResources().getString(eventId);
	}

}
