package com.velrotro.airmate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of texts: the selected one is drawn in the middle, its neighbours above and
 * below smaller and fainter. Dragging up or down moves the selection one item per item height;
 * on release the selected text is reported to the listener.
 */
public class PickerView extends View {

	/** Items shown at once: the selected one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float offset;
	private float lastY;
	private float maxTextSize;
	private float minTextSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener selectListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
				getResources().getDisplayMetrics());
		minTextSize = maxTextSize / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = data.size() / 2;
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public void setSelected(String text) {
		setSelected(data.indexOf(text));
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : maxTextSize * 1.5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		int color = paint.getColor();
		for (int i = selected - VISIBLE_ITEMS / 2 - 1; i <= selected + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= data.size()) {
				continue;
			}
			float distance = (i - selected) * itemHeight + offset;
			float scale = Math.max(0, 1 - Math.abs(distance) / (itemHeight * (VISIBLE_ITEMS / 2 + 1)));
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (60 + 195 * scale));
			// Centres the text's height on its row.
			float baseline = centerY + distance - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(i), getWidth() / 2f, baseline, paint);
		}
		paint.setColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float itemHeight = itemHeight();
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the items above into the middle, dragging up those below.
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			offset = 0;
			invalidate();
			if (selectListener != null && selected < data.size()) {
				selectListener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}

	public interface OnSelectListener {
		void onSelect(String text);
	}
}
