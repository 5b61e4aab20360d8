/*
 * A RadioButton that adds one of three custom drawable states, normal, up or down, to the states
 * the platform already reports, so a state-list drawable can style each one. The states come from
 * three flags, which onCreateDrawableState merges each time the drawable state is rebuilt.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.syrilio.android.client.R;

/**
 * 带有 normal/up/down 三种自定义绘制状态的 RadioButton
 */
public class CheckButton extends RadioButton {

	private static final int[] NORMAL_STATE = { R.attr.status_normal };
	private static final int[] UP_STATE = { R.attr.status_up };
	private static final int[] DOWN_STATE = { R.attr.status_down };
	private boolean isNormal = true;
	private boolean isUp = false;
	private boolean isDown = false;

	public CheckButton(Context context) {
		super(context);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves three extra slots because up to three custom states can be merged into the
		// array.
		int[] states = super.onCreateDrawableState(extraSpace + 3);
		if (isUp) {
			mergeDrawableStates(states, UP_STATE);
		}
		if (isDown) {
			mergeDrawableStates(states, DOWN_STATE);
		}
		if (isNormal) {
			mergeDrawableStates(states, NORMAL_STATE);
		}
		return states;
	}

	/**
	 * Setting any flag to true clears the other two. Setting one to false leaves the others alone,
	 * so all three can end up false and then no custom state is added.
	 */
	public void setmIsNormal(boolean isNormal) {
		this.isNormal = isNormal;
		if (isNormal) {
			isDown = false;
			isUp = false;
		}
	}

	public boolean getIsUp() {
		return isUp;
	}

	public void setmIsUp(boolean isUp) {
		this.isUp = isUp;
		if (isUp) {
			isNormal = false;
			isDown = false;
		}
	}

	public boolean getIsDown() {
		return isDown;
	}

	public void setmIsDown(boolean isDown) {
		this.isDown = isDown;
		if (isDown) {
			isNormal = false;
			isUp = false;
		}
	}
}
