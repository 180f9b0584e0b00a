/*
 * TextView that can supply a font loaded from the app assets folder fonts/, with the file name
 * read from a string resource.
 */
package com.dalralio.music1.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalralio.music1.R;

public class MyTextView extends TextView {

	private Context context;


	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}
	/**
	 * Static, so the font is loaded once and shared by all instances; ids other than
	 * R.string.typeface1 return null.
	 */
	private static Typeface typeface1 ;
	public Typeface getTypeFace(int string_id) {
		switch (string_id) {
		case R.string.typeface1:
			if(typeface1 == null){
				typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(string_id));
			}
			return typeface1;

		default:
			return null;
		}

	}

}
