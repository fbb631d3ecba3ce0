package com.ixmeto.xixiaoqu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll-wheel picker of strings. Five rows are visible; the middle row is the selection. After
 * setData the middle entry of the list is selected. Dragging moves the wheel; on release it snaps
 * to the nearest entry and reports it through onSelectListener.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ROWS = 5;

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float moveLen;
	private float lastY;
	private onSelectListener selectListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		setMinimumHeight((int) (VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density));
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = data.size() / 2;
		moveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	private float rowHeight() {
		return getHeight() / (float) VISIBLE_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.isEmpty()) {
			return;
		}
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * row + moveLen;
			// Rows shrink and fade with their distance from the middle.
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (centerY + row));
			paint.setTextSize(row * (0.35f + 0.2f * scale));
			paint.setColor(scale > 0.8f ? 0xff333333 : 0xff999999);
			paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null || data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down shows earlier entries, dragging up later ones.
			while (moveLen > row / 2 && selected > 0) {
				selected--;
				moveLen -= row;
			}
			while (moveLen < -row / 2 && selected < data.size() - 1) {
				selected++;
				moveLen += row;
			}
			// The wheel cannot be pulled past either end by more than half a row.
			moveLen = Math.max(-row / 2, Math.min(row / 2, moveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveLen = 0;
			invalidate();
			if (selectListener != null) {
				selectListener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
