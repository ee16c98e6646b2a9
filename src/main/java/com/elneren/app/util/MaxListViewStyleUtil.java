/*
 * setfastScrollStyle loads the drawable, reads the list's fast-scroller object out of AbsListView
 * by reflection, and puts the drawable into the scroller's thumb. field() tries the first name and
 * falls back to the second, so either layout of the framework classes is handled.
 */
package com.elneren.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * Gives a list's fast-scroll thumb another drawable. The platform has no public call for this, so
 * the fast scroller's thumb is reached by reflection; where that fails the thumb stays as it is.
 */
public class MaxListViewStyleUtil {

	public static void setfastScrollStyle(Context context, ListView listView, int drawableRes) {
		try {
			Drawable thumb = context.getResources().getDrawable(drawableRes);
			Object scroller = field(AbsListView.class, "mFastScroll", "mFastScroller").get(listView);
			Field f = field(scroller.getClass(), "mThumbImage", "mThumbDrawable");
			// The field's type follows its name: mThumbImage holds an ImageView that takes the
			// drawable as its image, while the other name holds the Drawable itself.
			if (f.getName().equals("mThumbImage")) {
				((ImageView) f.get(scroller)).setImageDrawable(thumb);
			} else {
				f.set(scroller, thumb);
			}
		} catch (Exception e) {
		}
	}

	private static Field field(Class<?> c, String name, String oldName) throws NoSuchFieldException {
		Field f;
		try {
			f = c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			f = c.getDeclaredField(oldName);
		}
		f.setAccessible(true);
		return f;
	}
}
