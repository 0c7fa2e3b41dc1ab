/*
 * Builds a grid cell model whose icon comes from either a resource id or a Bitmap, and iconMode
 * records which of the two the chosen constructor filled. Both constructors also set checkInMode
 * from the device clock, once, when the item is created.
 */
package money.com.piggybank.model;

import android.graphics.Bitmap;

import java.util.Calendar;

public class ApiGridItem {

	public static enum IconMode {
		BITMAP, RESOURCE
	}
	
	public static enum CheckInMode {
		SIGN_UP, CHECK_IN, RECEIVING
	}

	public int resourceId;
	public Bitmap bitmap;
	public String title;
	public String subtitle;
	public IconMode iconMode;
	public boolean selected = false;

	/**
	 * Both constructors replace this SIGN_UP default, and nothing in this class recomputes it
	 * later as the hour passes.
	 */
	public CheckInMode checkInMode = CheckInMode.SIGN_UP;

	public ApiGridItem(int resourceId, String title, String subtitle,
                       boolean selected) {
		this.resourceId = resourceId;
		this.title = title;
		this.subtitle = subtitle;
		this.iconMode = IconMode.RESOURCE;
		this.selected = selected;
		checkInMode = currentCheckInMode();
	}

	public ApiGridItem(Bitmap bitmap, String title, String subtitle,
                       boolean selected) {
		this.bitmap = bitmap;
		this.title = title;
		this.subtitle = subtitle;

		this.iconMode = IconMode.BITMAP;
		this.selected = selected;
		checkInMode = currentCheckInMode();
	}

	// Before 18:00 sign up, from 22:00 receiving, in between check in
	public static CheckInMode currentCheckInMode() {
		// Reads the hour in the default time zone of Calendar.getInstance(). For example, hour 19
		// falls through to CHECK_IN, while hours 22 and 23 give RECEIVING.
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);

		if(currentHour < 18) {
			return CheckInMode.SIGN_UP;
		} else if (currentHour >= 22) {
			return CheckInMode.RECEIVING;
		} else {
			return CheckInMode.CHECK_IN;
		}
	}
}
