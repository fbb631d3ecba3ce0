package com.ixmeto.xixiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Wraps a list adapter so that rows coming into view rise from below while tilting flat, like
 * cards being dealt. The base class adds the fade-in and the timing.
 */
public class CardsAnimationAdapter extends AnimationAdapter {

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return new Animator[] {
				ObjectAnimator.ofFloat(view, "translationY", 300, 0),
				ObjectAnimator.ofFloat(view, "rotationX", 15, 0) };
	}
}
