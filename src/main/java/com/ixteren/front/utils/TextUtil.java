/*
 * Null-tolerant helpers for Android views and numbers: setText writes an object's toString into a
 * TextView or EditText and ignores null, while the setParse methods turn null or empty text into 0
 * and otherwise parse its toString.
 */
package com.ixteren.front.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextUtil {

	 public static void setText(View view, Object text) {
		 if(text == null){
			 return;
		 }
		if(view instanceof TextView){
			 (((TextView) view)).setText(text.toString());
		 }
		if(view instanceof EditText){
			 (((EditText) view)).setText(text.toString());
		 }
		
	}
	 /**
	  * Only null and empty are defaulted; non-numeric text still throws NumberFormatException.
	  */
	 public static Double setParseDouble(Object text) {
		 if(text != null && text.toString().length() > 0){
			 return Double.parseDouble(text.toString());
		 }
		return 0.0;
	}
	 public static int setParseInteger(Object text) {
		 if(text != null && text.toString().length() > 0){
			 return Integer.parseInt(text.toString());
		 }
		 return 0;
	}
	 public static long setParseLong(Object text) {
		 if(text != null && text.toString().length() > 0){
			 return Long.parseLong(text.toString());
		 }
		return 0;
	}
	 
		
	 
}
