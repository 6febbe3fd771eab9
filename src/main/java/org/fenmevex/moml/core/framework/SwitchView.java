/*
 * On/off switch view driven by dragging or tapping a thumb bitmap. The offset runs from 0 (off) to
 * the thumb width (on), and the thumb is drawn shifted left by that width. A quick tap toggles the
 * state. A drag either ends at an end, which fires the click at once, or snaps to the nearer end
 * through SwitchAnimHandler. The listener must be set before the first touch-up, because every
 * completed change calls its fireClick.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

public final class SwitchView extends View {
	MOMLBaseSwitch owner;
	private float dragOrigin = 0;
	private long touchDownTime = 0;
	/**
	 * Shared with SwitchAnimHandler, which steps it during animations.
	 */
	float offset = 0;
	private Bitmap thumb = null;
	private int dragDistance = 0;
	private boolean checked = false;

	SwitchControl listener;
	Handler animHandler = new SwitchAnimHandler(this);

	public SwitchView(final MOMLBaseSwitch owner, final Context context, final Bitmap thumb) {
		super(context);

		this.owner = owner;
		this.thumb = thumb;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawBitmap(this.thumb, offset - MOMLBaseSwitch.getThumbWidth(this.owner), 0, null);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchDownTime = System.currentTimeMillis();

			if(this.checked == true) {
				offset = MOMLBaseSwitch.getThumbWidth(this.owner);
			} else {
				offset = 0;
			}

			// Stores where the finger is relative to the thumb, so later moves keep the thumb
			// under the finger.
			dragOrigin = event.getX() - offset;
			dragDistance = 0;

			return true;

		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			dragDistance = (int) (event.getX() - dragOrigin);

			offset = dragDistance;
			// Clamped to 0 through the thumb width, so the thumb never leaves the track.
			offset = Math.min(Math.max(offset, 0), MOMLBaseSwitch.getThumbWidth(this.owner));

			invalidate();
			return true;

		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			final long clickTime = System.currentTimeMillis() - this.touchDownTime;
			dragDistance = (int) (dragOrigin + offset - event.getX());

			// A touch shorter than 200 ms is a tap. It toggles only if the finger did not end up
			// on the side opposite the change; otherwise the tap is ignored.
			if(clickTime < 200) {
				if(this.checked == true) {
					if(dragDistance >= 0) {
						this.checked = false;
						animHandler.sendEmptyMessage(1);
					}
				} else {
					if(dragDistance <= 0) {
						this.checked = true;
						animHandler.sendEmptyMessage(0);
					}
				}

				return true;
			}

			// A drag released exactly at either end sets the state and fires without animating.
			if(offset == 0) {
				this.checked = false;
				listener.fireClick();
				return true;
			}
			if(offset == MOMLBaseSwitch.getThumbWidth(this.owner)) {
				this.checked = true;
				listener.fireClick();
				return true;
			}

			// Otherwise the thumb snaps to the nearer end. For a width of 60, an offset of 25
			// animates off and 40 animates on. An offset of exactly 30 goes off from on and on
			// from off.
			if(this.checked == true) {
				if(offset > MOMLBaseSwitch.getThumbWidth(this.owner)/2) {
					this.checked = true;
					animHandler.sendEmptyMessage(0);
				} else {
					this.checked = false;
					animHandler.sendEmptyMessage(1);
				}
			} else {
				if(offset < MOMLBaseSwitch.getThumbWidth(this.owner)/2) {
					this.checked = false;
					animHandler.sendEmptyMessage(1);
				} else {
					this.checked = true;
					animHandler.sendEmptyMessage(0);
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns the checked state.
	 */
	public boolean getLabel() {
		return this.checked;
	}

	public void setChecked(boolean selected) {
		this.checked = selected;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setListener(SwitchControl listener) {
		this.listener = listener;
	}
}
