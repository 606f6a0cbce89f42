/*
 * An ImageButton subclass whose overrides mostly just call the superclass.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * A derivative view of {@link ImageButton} that is part of the
 * landing Maps UI
 */
public class CustomButtonView extends ImageButton
{
	/**
	 * Set by onDraw and never reset, not even in onDetachedFromWindow.
	 */
	private boolean drawn = false;

	public CustomButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomButtonView(
			Context context,
			AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Flips to true on the first draw, but not when the view is drawn in the layout editor's
		// preview.
		if (!drawn && !isInEditMode()) {
			drawn = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
	}
}
