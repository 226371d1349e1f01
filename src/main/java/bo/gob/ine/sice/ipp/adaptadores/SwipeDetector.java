package bo.gob.ine.sice.ipp.adaptadores;

import android.view.MotionEvent;
import android.view.View;

/**
 * La clase <code>SwipeDetector</code> registra el ultimo gesto sobre una fila: un deslizamiento
 * horizontal de al menos MIN_DISTANCE pixeles (RL: de derecha a izquierda, LR: de izquierda a
 * derecha) o None. No consume el toque, asi el click llega y lee el gesto con getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

	public static enum Action {
		LR, RL, None
	}

	private static final int MIN_DISTANCE = 100;
	private float downX;
	private Action mSwipeDetected = Action.None;

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				mSwipeDetected = Action.None;
				break;
			case MotionEvent.ACTION_UP:
				float deltaX = downX - event.getX();
				if (Math.abs(deltaX) >= MIN_DISTANCE)
					mSwipeDetected = deltaX > 0 ? Action.RL : Action.LR;
				break;
		}
		return false;
	}
}
