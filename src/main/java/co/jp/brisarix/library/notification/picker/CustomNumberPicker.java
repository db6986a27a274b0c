/*
 * Subclasses NumberPicker with just the context and context-plus-attributes constructors and adds
 * no behaviour of its own.
 */
package co.jp.brisarix.library.notification.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The number picker that picker_dialog holds (PickerDialog).
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
