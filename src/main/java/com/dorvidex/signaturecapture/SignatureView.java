package com.dorvidex.signaturecapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the strokes the finger makes. The first stroke after a clear() is reported through
 * OnSignListener.onSign(); each finished stroke also counts as a click on the view.
 */
public class SignatureView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSignListener onSignListener;
	private boolean signed;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		setBackgroundColor(Color.WHITE);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	public void setOnSignListener(OnSignListener listener) {
		onSignListener = listener;
	}

	/**
	 * Removes every stroke; the next stroke is reported as a first one again.
	 */
	public void clear() {
		path.reset();
		signed = false;
		invalidate();
	}

	/**
	 * The strokes in black on white, the size of the view; null while nothing is drawn or the view
	 * has no size yet.
	 */
	public Bitmap getSignatureBitmap() {
		if (!signed || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			// A dot still marks the paper when the finger does not move.
			path.lineTo(x + 0.1f, y);
			if (!signed) {
				signed = true;
				if (onSignListener != null) {
					onSignListener.onSign();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			path.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			performClick();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
