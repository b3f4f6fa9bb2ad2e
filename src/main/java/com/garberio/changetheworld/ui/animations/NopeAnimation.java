/*
 * Builds a half-second sideways shake for a view: an animator that moves its X translation between
 * minus and plus one medium spacing.
 */
package com.garberio.changetheworld.ui.animations;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.garberio.changetheworld.R;

public class NopeAnimation {

	public static ObjectAnimator load (View view) {
		int shift = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
		// Both end keyframes are zero, so the view is back where it started once the shake ends.
		PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
				Keyframe.ofFloat(0.0f, 0),
				Keyframe.ofFloat(.10f, -shift),
				Keyframe.ofFloat(.26f, shift),
				Keyframe.ofFloat(.42f, -shift),
				Keyframe.ofFloat(.58f, shift),
				Keyframe.ofFloat(.74f, -shift),
				Keyframe.ofFloat(.90f, shift),
				Keyframe.ofFloat(1.0f, 0));

		return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);
	}
}
